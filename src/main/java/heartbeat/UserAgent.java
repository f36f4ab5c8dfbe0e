package heartbeat;

/**
 * One library name and version of the user-agent; the Firebase type it copies is not public.
 */
public final class UserAgent {
    private final String name;
    private final String version;

    /**
     * Built only through create(). With no equals or hashCode, a HashSet keeps two agents of the
     * same name and version as separate entries.
     */
    private UserAgent(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static UserAgent create(String name, String version) {
        return new UserAgent(name, version);
    }

    public String getName() {
        return this.name;
    }

    public String getVersion() {
        return this.version;
    }
}
