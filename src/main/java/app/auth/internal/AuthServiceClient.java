/*
 * Connects to the auth service through GmsClient. It supplies the interface descriptor, the start
 * action, the minimum APK version and the request extras, and it turns the returned binder into an
 * AuthServiceProxy. requiresSignIn asks for sign-in only when the client settings name an account
 * and also hold scopes for the auth proxy API.
 */
package app.auth.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.AuthProxy;
import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Client for the auth service, built on GmsClient.
 */
public final class AuthServiceClient extends GmsClient {
    /**
     * Created empty once and returned by getGetServiceRequestExtraArgs for every service request,
     * so the same instance is reused across requests.
     */
    private final Bundle extras;

    public AuthServiceClient(Context context, Looper looper, ClientSettings clientConfig, AuthProxyOptions authConfig, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        // 16 is the service id passed to GmsClient.
        super(context, looper, 16, clientConfig, connectionCallbacks, connectionFailedListener);
        this.extras = new Bundle();
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    public final boolean usesClientTelemetry() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    public final boolean requiresSignIn() {
        ClientSettings settings = getClientSettings();
        // Both conditions must hold. An account name with no AuthProxy.API scopes gives false, and
        // so does an empty or null account name.
        return !TextUtils.isEmpty(settings.getAccountName()) && !settings.getApplicableScopes(AuthProxy.API).isEmpty();
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Prefer the in-process implementation when the binder is local
        IInterface local = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        // A local interface of any other type is ignored, and the binder is wrapped in a new proxy
        // instead.
        return local instanceof AuthServiceProxy ? (AuthServiceProxy) local : new AuthServiceProxy(binder);
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return this.extras;
    }
}
