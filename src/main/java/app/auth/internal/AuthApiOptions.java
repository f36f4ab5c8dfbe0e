/*
 * Options type for a Play services API; it carries no values.
 */
package app.auth.internal;

import com.google.android.gms.common.api.Api;

public final class AuthApiOptions implements Api.ApiOptions {
}
