/*
 * Builds the user agent string from registered UserAgent entries. The component's set is joined
 * once in the constructor. The publisher's entries are read again on every getUserAgent call and
 * appended after it.
 */
package heartbeat;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class HeartBeatInfoImpl implements HeartBeatInfo {
    private final String userAgentName;
    private final UserAgentPublisher userAgentProvider;

    HeartBeatInfoImpl(Set<UserAgent> set, UserAgentPublisher userAgentPublisher) {
        this.userAgentName = combineUserAgents(set);
        this.userAgentProvider = userAgentPublisher;
    }

    public static Component component() {
        return Component.builder(HeartBeatInfo.class).add(Dependency.setOf(UserAgent.class)).factory(componentContainer -> create(componentContainer)).build();
    }

    private static HeartBeatInfo create(ComponentContainer componentContainer) {
        return new HeartBeatInfoImpl(componentContainer.setOf(UserAgent.class), UserAgentPublisher.getInstance());
    }

    /**
     * Joins entries as name/version separated by single spaces, in the set's iteration order: {a
     * 1.0, b 2.0} gives "a/1.0 b/2.0", and an empty set gives an empty string.
     */
    private static String combineUserAgents(Set<UserAgent> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<UserAgent> it = set.iterator();
        while (it.hasNext()) {
            UserAgent next = it.next();
            sb.append(next.getName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        if (this.userAgentProvider.getUserAgents().isEmpty()) {
            return this.userAgentName;
        }
        // With an empty component set the result starts with a space, since the separator is
        // always added here.
        return this.userAgentName + " " + combineUserAgents(this.userAgentProvider.getUserAgents());
    }
}
