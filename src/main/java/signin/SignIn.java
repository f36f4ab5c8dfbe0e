package signin;

import com.google.android.gms.common.api.Scope;

import api.GoogleApi;

public abstract class SignIn {
    /**
     * Separate keys keep clients of SIGN_IN_API and SIGN_IN_INTERNAL_API apart.
     */
    public static final GoogleApi.ClientKey API_PROFILE_CLIENT_KEY = new GoogleApi.ClientKey();
    public static final GoogleApi.ClientKey INTERNAL_CLIENT_KEY = new GoogleApi.ClientKey();
    public static final GoogleApi.AbstractClientBuilder CLIENT_BUILDER = new SignInClientBuilder();
    static final GoogleApi.AbstractClientBuilder INTERNAL_CLIENT_BUILDER = new SignInInternalBuilder();
    /**
     * "profile" and "email" are the standard OpenID Connect scope names.
     */
    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");
    public static final GoogleApi SIGN_IN_API = new GoogleApi("SignIn.API", SignIn.CLIENT_BUILDER, SignIn.API_PROFILE_CLIENT_KEY);
    public static final GoogleApi SIGN_IN_INTERNAL_API = new GoogleApi("SignIn.INTERNAL_API", SignIn.INTERNAL_CLIENT_BUILDER, SignIn.INTERNAL_CLIENT_KEY);
}
