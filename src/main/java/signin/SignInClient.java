/*
 * Play services client that adds disconnect and a sign-out reporting through SignInCallbacks.
 */
package signin;

import com.google.android.gms.common.api.Api;

import client.SignInCallbacks;

public interface SignInClient extends Api.Client {
    void disconnect();

    void signOut(SignInCallbacks signInCallbacks);
}
