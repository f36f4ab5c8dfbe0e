package app.util;

public class StringUtils {

    // {"a", "b"} with "," gives "a,b"; an empty array gives ""
    public static String join(String[] values, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // The separator goes only between values, never before the first or after the last.
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }
}
