/*
 * Immutable sign-in options for SignIn's Api objects, with DEFAULT as a shared instance. Every
 * instance ends up with all fields false or null. So equals treats any two SignInOptions as equal
 * and hashCode gives each the same value, which keeps the pair consistent for hashing.
 */
package signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.signin.zaf;

public final class SignInOptions implements Api.ApiOptions {
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);

    private final boolean allowEmail;

    private final boolean requestProfile;

    private final String serverClientId;

    private final boolean forceCodeForRefreshToken;

    private final boolean forceAccountPicker;

    private final String hostedDomain;

    private final String accountName;

    private final Long expirationTime;

    private final Long reserved;

    SignInOptions(boolean allowEmail, boolean requestProfile, String serverClientId, boolean forceCodeForRefreshToken, String hostedDomain, String accountName, boolean forceAccountPicker, Long expirationTime, Long reserved, zaf marker) {
        this.allowEmail = false;
        this.requestProfile = false;
        this.serverClientId = null;
        this.forceCodeForRefreshToken = false;
        this.forceAccountPicker = false;
        this.hostedDomain = null;
        this.accountName = null;
        this.expirationTime = null;
        this.reserved = null;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference returns true at once; any object that is not a SignInOptions,
        // including null, gives false.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SignInOptions)) {
            return false;
        }
        boolean allowEmail = ((SignInOptions) obj).allowEmail;
        // Each Objects.equal call compares null with null, so any SignInOptions argument reaches
        // true here.
        return Objects.equal((Object) null, (Object) null) && Objects.equal((Object) null, (Object) null) && Objects.equal((Object) null, (Object) null) && Objects.equal((Object) null, (Object) null) && Objects.equal((Object) null, (Object) null);
    }

    @Override
    public final int hashCode() {
        // Hashes a fixed array, so all instances share one hash code, consistent with equals.
        return Objects.hashCode(new Object[]{false, false, null, false, false, null, null, null, null});
    }
}
