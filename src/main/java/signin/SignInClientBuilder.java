package signin;

import android.content.Context;
import android.os.Looper;

import api.ApiClient;
import api.GoogleApi;
import client.SignInClientImpl;
import internal.ClientSettings;

final class SignInClientBuilder extends GoogleApi.AbstractClientBuilder {
    @Override
    public final GoogleApi.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // Throws ClassCastException if obj is not a SignInOptions.
        SignInOptions signInOptions = (SignInOptions) obj;
        // The sign-in bundle is derived from clientSettings alone.
        return new SignInClientImpl(context, looper, true, clientSettings, SignInClientImpl.buildSignInBundle(clientSettings), connectionCallbacks, onConnectionFailedListener);
    }
}
