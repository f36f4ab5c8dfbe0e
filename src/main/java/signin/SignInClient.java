package signin;

import api.GoogleApi;
import client.SignInCallbacks;

public interface SignInClient extends GoogleApi.Client {
    void disconnect();

    /**
     * Unlike disconnect, signOut reports back through the given callbacks.
     */
    void signOut(SignInCallbacks signInCallbacks);
}
