package client;

/**
 * Callbacks a SignInClient reports to; the sign-in library's own callbacks type is not public.
 */
public interface SignInCallbacks {
}
