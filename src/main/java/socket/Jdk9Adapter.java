/*
 * Gives OkHttp's Android platform an ALPN adapter for sockets that have the Java 9
 * getApplicationProtocol method. The factory checks each socket reflectively and creates a fresh
 * adapter only for sockets where that method exists. The adapter writes the protocol names into
 * the socket's SSLParameters before the handshake and reads the chosen protocol back afterwards.
 * It takes no part in matching socket factories or in finding trust managers.
 */
package socket;

import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;

/**
 * Socket adapter for AndroidPlatform that negotiates ALPN through the Java 9 SSLParameters API
 * (also on Android 10 and later); OkHttp has no adapter of this name.
 */
public final class Jdk9Adapter implements SocketAdapter {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public DeferredSocketAdapter.Factory buildIfSupported() {
            return new DeferredSocketAdapter.Factory() {
                @Override
                public boolean matchesSocket(SSLSocket sslSocket) {
                    try {
                        // getMethod finds public methods, inherited ones included, so a subclass
                        // of a socket class that declares the method also matches.
                        sslSocket.getClass().getMethod("getApplicationProtocol");
                        return true;
                    } catch (NoSuchMethodException e) {
                        // No such method means no Java 9 ALPN on this socket, so the platform has
                        // to use another adapter.
                        return false;
                    }
                }

                @Override
                public SocketAdapter create(SSLSocket sslSocket) {
                    return new Jdk9Adapter();
                }
            };
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public X509TrustManager trustManager(SSLSocketFactory sslSocketFactory) {
        return null;
    }

    @Override
    public boolean matchesSocket(SSLSocket sslSocket) {
        return true;
    }

    @Override
    public boolean matchesSocketFactory(SSLSocketFactory sslSocketFactory) {
        return false;
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {
        SSLParameters sslParameters = sslSocket.getSSLParameters();
        // alpnProtocolNames turns OkHttp's protocol list into the plain ALPN name strings that
        // SSLParameters takes.
        sslParameters.setApplicationProtocols((String[]) Platform.Companion.alpnProtocolNames(protocols).toArray(new String[0]));
        // getSSLParameters hands back a copy, so the new protocol list only reaches the socket
        // once the parameters are set back.
        sslSocket.setSSLParameters(sslParameters);
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        String protocol = sslSocket.getApplicationProtocol();
        // The JDK returns null before the protocol is known and an empty string when no ALPN was
        // used; both become null here, meaning no protocol was negotiated.
        return protocol == null || protocol.isEmpty() ? null : protocol;
    }
}
