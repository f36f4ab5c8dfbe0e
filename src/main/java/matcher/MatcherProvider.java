/*
 * Creates a Matcher from a Glide DataSource and a boolean flag.
 */
package matcher;

import com.bumptech.glide.load.DataSource;

public interface MatcherProvider {
    Matcher createMatcher(DataSource matchContext, boolean flag);
}
