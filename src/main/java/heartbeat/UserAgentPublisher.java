package heartbeat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide set of user agents read by HeartBeatInfoImpl; the Firebase registry it copies is
 * not public.
 */
public final class UserAgentPublisher {
    /**
     * volatile makes the double-checked lock in getInstance() hand other threads a fully built
     * instance.
     */
    private static volatile UserAgentPublisher instance;
    private final Set<UserAgent> userAgents = new HashSet<>();

    public static UserAgentPublisher getInstance() {
        if (instance == null) {
            synchronized (UserAgentPublisher.class) {
                if (instance == null) {
                    instance = new UserAgentPublisher();
                }
            }
        }
        return instance;
    }

    public Set<UserAgent> getUserAgents() {
        synchronized (this.userAgents) {
            // A copy taken under the set's lock, so callers get a fixed snapshot they cannot
            // change.
            return Collections.unmodifiableSet(new HashSet<>(this.userAgents));
        }
    }
}
