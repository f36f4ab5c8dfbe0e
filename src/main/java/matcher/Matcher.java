/*
 * Tests an object against a token; Token carries no members of its own.
 */
package matcher;

public interface Matcher {

    public interface Token {
    }

    boolean matches(Object obj, Token token);
}
