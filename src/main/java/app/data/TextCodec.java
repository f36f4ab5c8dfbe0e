package app.data;

/**
 * Stand-in for the app's own string codec, which is not in this tree. It decodes nothing: every
 * call returns the server base address given by the JVM system property "w38s.server" (default
 * http://127.0.0.1:8080), so that a run points the app at a local stand-in server.
 */
public class TextCodec {
    public static final String SERVER_PROPERTY = "w38s.server";

    /**
     * key and data are ignored; only the system property, or the default when unset, decides the
     * result.
     */
    public static String decode(String key, String data) {
        return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8080");
    }
}
