package socket;

import javax.net.ssl.SSLSocket;

import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;

/**
 * Adapter factory for AndroidPlatform standing for Java 8 sockets, whose ALPN needs the Jetty ALPN
 * boot classes; Android never has them, so it matches no socket. OkHttp has no adapter of this name.
 */
public final class Jdk8Adapter {
    /**
     * Mirrors a Kotlin companion, so callers write Jdk8Adapter.Companion.buildIfSupported().
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public DeferredSocketAdapter.Factory buildIfSupported() {
            return new DeferredSocketAdapter.Factory() {
                @Override
                public boolean matchesSocket(SSLSocket sslSocket) {
                    // Matches no socket, so create() is never reached through matching. A direct
                    // call throws.
                    return false;
                }

                @Override
                public SocketAdapter create(SSLSocket sslSocket) {
                    throw new IllegalStateException("no Jetty ALPN on Android");
                }
            };
        }
    }
}
