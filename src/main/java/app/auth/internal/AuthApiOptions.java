package app.auth.internal;

import app.options.ApiOptions;

/**
 * Marker options type; it carries no settings.
 */
public final class AuthApiOptions implements ApiOptions {
}
