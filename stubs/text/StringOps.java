// Stand-in for the Kotlin standard library's string functions.
package text;

public final class StringOps {
    public static boolean contains(CharSequence text, CharSequence part) {
        return text.toString().contains(part);
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        return text.subSequence(start, end);
    }

    /** At most the first n chars of the text. */
    public static String prefix(String text, int n) {
        return text.substring(0, Math.min(n, text.length()));
    }
}
