/*
 * Declares the Play services Api descriptors for sign-in: two client keys, the builders that
 * create clients, the profile and email scopes, and two Api objects that each pair a name with its
 * builder and key.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.api.Api;

public abstract class SignIn {
    public static final Api.ClientKey API_PROFILE_CLIENT_KEY = new Api.ClientKey();
    public static final Api.ClientKey INTERNAL_CLIENT_KEY = new Api.ClientKey();
    public static final Api.AbstractClientBuilder CLIENT_BUILDER = new SignInClientBuilder();
    static final Api.AbstractClientBuilder INTERNAL_CLIENT_BUILDER = new SignInInternalBuilder();
    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");
    /**
     * Declared after the keys and builders it references, since static fields initialize in order
     * and an earlier placement would pass nulls.
     */
    public static final Api SIGN_IN_API = new Api("SignIn.API", SignIn.CLIENT_BUILDER, SignIn.API_PROFILE_CLIENT_KEY);
    public static final Api SIGN_IN_INTERNAL_API = new Api("SignIn.INTERNAL_API", SignIn.INTERNAL_CLIENT_BUILDER, SignIn.INTERNAL_CLIENT_KEY);
}
