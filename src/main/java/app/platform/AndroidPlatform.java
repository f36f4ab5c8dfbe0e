/*
 * Supplies OkHttp's platform hooks on Android 10 and later. The static block decides once whether
 * the device qualifies, and Factory.create hands out an instance only then, returning null
 * otherwise. The constructor collects the socket adapters the runtime supports. TLS extension
 * setup and protocol lookup both pick the first adapter in that list that claims the socket and
 * delegate to it. Certificate chain cleaning prefers the Android cleaner and falls back to the
 * base Platform, and cleartext checks go to the system network security policy.
 */
package app.platform;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.tls.CertificateChainCleaner;
import socket.Jdk8Adapter;
import socket.Jdk9Adapter;

/**
 * Android 10 (API 29) and later.
 */
public final class AndroidPlatform extends Platform {

    /**
     * Computed once at class load: true only when Platform reports Android and SDK_INT is 29 or
     * higher, so an SDK_INT of 28 gives false.
     */
    private static final boolean apiSupported;
    /**
     * Filled once by the constructor and only read afterward; its order decides which adapter wins
     * when several match the same socket.
     */
    private final List socketAdapters;

    static {
        boolean supported;

        if (Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29) {
            supported = true;
        } else {
            supported = false;
        }

        apiSupported = supported;
    }

    public static final Factory FACTORY = new Factory(null);

    public AndroidPlatform() {
        // listOfNotNull drops any null entry, so an adapter whose buildIfSupported yields nothing
        // never enters the list; the Android 10 adapter sits first and is preferred.
        Iterable listBuilder = CollectionsKt.listOfNotNull(new SocketAdapter[]{Android10SocketAdapter.Companion.buildIfSupported(), new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()), new DeferredSocketAdapter(Jdk9Adapter.Companion.buildIfSupported()), new DeferredSocketAdapter(Jdk8Adapter.Companion.buildIfSupported())});

        final var object = new ArrayList();
        for (Object object2 : listBuilder) {
            // Adapters reporting isSupported false are discarded here, so the lookup loops below
            // never see them.
            if (((SocketAdapter) (object2)).isSupported()) {
                object.add(object2);
            }
        }
        socketAdapters = (List) object;
    }

    @Override
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        CertificateChainCleaner cleaner = AndroidCertificateChainCleaner.Companion.buildIfSupported(trustManager);

        // A null from the Android cleaner's buildIfSupported falls back to the base class's
        // cleaner built from the same trust manager.
        if (cleaner == null) {
            cleaner = super.buildCertificateChainCleaner(trustManager);
        }

        return cleaner;
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {

        Object obj2;
        final var objectIterator = socketAdapters.iterator();

        // Stops at the first adapter whose matchesSocket accepts the socket; running out of
        // adapters sets obj2 to null and breaks before the cast in the loop condition can run on
        // it.
        do {
            if (!objectIterator.hasNext()) {
                obj2 = null;
                break;
            }
            obj2 = objectIterator.next();

        } while (!((SocketAdapter) (obj2)).matchesSocket(sslSocket));

        final var adapter = (SocketAdapter) (obj2);

        // With no matching adapter, no TLS extensions are configured and the call returns
        // silently.
        if (adapter != null) {
            adapter.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {

        Object obj2;
        String selectedProtocol = null;
        final var objectIterator = socketAdapters.iterator();

        do {
            if (!objectIterator.hasNext()) {
                obj2 = null;
                break;
            }
            obj2 = objectIterator.next();

        } while (!((SocketAdapter) (obj2)).matchesSocket(sslSocket));

        final var adapter = (SocketAdapter) (obj2);

        // Stays null both when no adapter matches and when the matching adapter reports no
        // protocol.
        if (adapter != null) {
            selectedProtocol = adapter.getSelectedProtocol(sslSocket);
        }

        return selectedProtocol;
    }

    @Override
    public boolean isCleartextTrafficPermitted(String hostname) {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

    public static final boolean isApiSupported() {
        return apiSupported;
    }

    public static final class Factory {
        private Factory() {
        }

        public final Platform create() {
            AndroidPlatform platform;
            if (isAvailable()) {
                platform = new AndroidPlatform();
            } else {
                platform = null;
            }
            return platform;
        }

        public final boolean isAvailable() {
            return AndroidPlatform.isApiSupported();
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
