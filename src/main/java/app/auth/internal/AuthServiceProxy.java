/*
 * Wraps an auth service binder with its fixed interface descriptor, through BinderInterfaceBase.
 */
package app.auth.internal;

import android.os.IBinder;
import android.os.IInterface;

public final class AuthServiceProxy extends BinderInterfaceBase implements IInterface {
    AuthServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
