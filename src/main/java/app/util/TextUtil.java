package app.util;

public class TextUtil {

    // A count of 0 or less gives ""
    public static String repeat(String text, int count) {
        StringBuilder builder = new StringBuilder();
        // Appends count copies, so "ab" with 3 gives "ababab".
        for (int i = 0; i < count; i++) {
            builder.append(text);
        }
        return builder.toString();
    }
}
