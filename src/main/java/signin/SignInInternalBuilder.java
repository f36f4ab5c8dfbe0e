package signin;

import android.content.Context;
import android.os.Looper;

import api.ApiClient;
import api.GoogleApi;
import client.SignInClientImpl;
import internal.ClientSettings;

/**
 * Builder registered for SIGN_IN_INTERNAL_API under INTERNAL_CLIENT_KEY.
 */
final class SignInInternalBuilder extends GoogleApi.AbstractClientBuilder {
    @Override
    public final GoogleApi.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        android.support.v4.media.session.b_2.a(obj);
        int version = SignInClientImpl.VERSION;
        throw null;
    }
}
