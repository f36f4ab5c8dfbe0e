/*
 * Matcher that rejects every object, paired with a provider that hands back the one shared
 * instance whatever DataSource or flag it receives.
 */
package matcher;

import com.bumptech.glide.load.DataSource;

public class NoOpMatcher implements Matcher {
    private static final MatcherProvider DEFAULT_PROVIDER = new DefaultProvider();
    /**
     * DefaultProvider reads this only when createMatcher runs, and by then class initialization
     * has set it.
     */
    static final NoOpMatcher INSTANCE = new NoOpMatcher();

    public static class DefaultProvider implements MatcherProvider {
        @Override
        public Matcher createMatcher(DataSource matchContext, boolean flag) {
            return NoOpMatcher.INSTANCE;
        }
    }

    public static MatcherProvider getDefaultProvider() {
        return DEFAULT_PROVIDER;
    }

    @Override
    public boolean matches(Object obj, Matcher.Token token) {
        return false;
    }
}
