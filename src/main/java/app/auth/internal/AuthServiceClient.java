package app.auth.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import app.authapi.AuthApis;
import app.authapi.AuthConfig;
import app.client.ConnectionCallbacks;
import app.client.ConnectionFailedListener;
import app.common.ClientConfig;
import app.common.ServiceClient;

/**
 * Client for the auth service, built on ServiceClient.
 */
public final class AuthServiceClient extends ServiceClient {
    private final Bundle extras;

    public AuthServiceClient(Context context, Looper looper, ClientConfig clientConfig, AuthConfig authConfig, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
        // 16 is the service id passed to ServiceClient.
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
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final int getMinimumVersion() {
        // Connection requires at least this service version.
        return 12451000;
    }

    @Override
    public final boolean requiresSignIn() {
        ClientConfig settings = getSettings();
        // Sign-in is needed only when an account name is set and scopes for this API were
        // requested.
        return !TextUtils.isEmpty(settings.getAccountName()) && !settings.getScopesFor(AuthApis.API).isEmpty();
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Prefer the in-process implementation when the binder is local
        IInterface local = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        // The descriptor string must match the one AuthServiceProxy passes to its base.
        return local instanceof AuthServiceProxy ? (AuthServiceProxy) local : new AuthServiceProxy(binder);
    }

    @Override
    protected final Bundle getExtras() {
        return this.extras;
    }
}
