/*
 * Client builder registered for SignIn.SIGN_IN_INTERNAL_API; buildClient casts its options object
 * to zac and reads SignInClientImpl.VERSION.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.zac;

import client.SignInClientImpl;

final class SignInInternalBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // An options object that is not a zac fails this cast with ClassCastException before
        // anything else runs.
        zac options = (zac) obj;
        int version = SignInClientImpl.VERSION;
        throw null;
    }
}
