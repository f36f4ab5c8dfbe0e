package matcher;

import match.MatchContext;

public interface MatcherProvider {
    /**
     * Implementations choose how flag is used. NoOpMatcher's provider ignores both arguments.
     */
    Matcher createMatcher(MatchContext matchContext, boolean flag);
}
