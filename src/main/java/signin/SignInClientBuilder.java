/*
 * Creates the client behind SignIn.SIGN_IN_API. The Api framework calls buildClient with its
 * connection settings and callbacks, and gets a SignInClientImpl back.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // Throws ClassCastException when the options are not SignInOptions; a null passes the
        // cast.
        SignInOptions signInOptions = (SignInOptions) obj;
        // The Bundle is derived from the same clientSettings that is passed alongside it.
        return new SignInClientImpl(context, looper, true, clientSettings, SignInClientImpl.createBundleFromClientSettings(clientSettings), connectionCallbacks, onConnectionFailedListener);
    }
}
