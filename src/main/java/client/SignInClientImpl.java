package client;

/**
 * The sign-in client's version for SignInInternalBuilder: the library's SignInClientImpl keeps it in a
 * synthetic field that Java source cannot read. The value is the client's minimum service version.
 */
public final class SignInClientImpl {
    /**
     * This is a compile-time constant, so it is inlined into callers, and they must be rebuilt
     * when it changes.
     */
    public static final int VERSION = 12451000;
}
