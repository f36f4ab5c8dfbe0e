/*
 * Supplies OkHttp's platform hooks through the JDK's built-in ALPN API. The static block decides
 * once whether that API exists, and Factory.create returns an instance only in that case. The two
 * overrides write the requested protocols into the socket's SSL parameters and read back the
 * negotiated one.
 */
package app.platform;

import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.internal.platform.Platform;

/**
 * OpenJDK 9+.
 */
public class Jdk9Platform extends Platform {
    private static final boolean isAlpnAvailable;
    public static final Factory FACTORY = new Factory(null);

    static {
        final var prop = System.getProperty("java.specification.version");

        Integer version = null;

        // A value like "11" parses to 11, while "1.8" fails toIntOrNull and, like a missing
        // property, leads to the reflection probe below.
        if (prop != null) {
            version = StringsKt.toIntOrNull(prop);
        } else {
            version = null;
        }

        boolean value = true;

        if (version != null) {
            // A parsed version below 9 settles the answer as false without probing.
            if (version.intValue() < 9) {
                value = false;
            }
        } else {

            try {
                // With no usable version number, the presence of SSLSocket.getApplicationProtocol
                // alone decides support.
                SSLSocket.class.getMethod("getApplicationProtocol", new Class[0]);
            } catch (NoSuchMethodException unused) {
                value = false;
            }
        }

        isAlpnAvailable = value;
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {
        // getSSLParameters returns a copy, so the protocols only take effect once that copy is
        // written back with setSSLParameters.
        final SSLParameters sslParameters = sslSocket.getSSLParameters();
        sslParameters.setApplicationProtocols((String[]) Platform.Companion.alpnProtocolNames(protocols).toArray(new String[0]));
        sslSocket.setSSLParameters(sslParameters);
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        String applicationProtocol = null;

        try {
            String applicationProtocol2 = sslSocket.getApplicationProtocol();

            // An empty string means no protocol was negotiated and is reported as null, the same
            // as a null result or an UnsupportedOperationException from the socket.
            if (applicationProtocol2 != null && !Intrinsics.areEqual(applicationProtocol2, "")) {
                applicationProtocol = applicationProtocol2;
            }

        } catch (UnsupportedOperationException unused) {
        }

        return applicationProtocol;
    }

    public static final boolean isJava9OrLater() {
        return isAlpnAvailable;
    }

    public static final class Factory {
        private Factory() {
        }

        public final Jdk9Platform create() {

            Jdk9Platform platform = null;

            if (isAvailable()) {
                platform = new Jdk9Platform();
            }

            return platform;
        }

        public final boolean isAvailable() {
            return Jdk9Platform.isJava9OrLater();
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
