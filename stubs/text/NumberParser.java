// Stand-in for the Kotlin standard library's screen of a decimal number before it is parsed.
package text;

import java.util.regex.Pattern;

public final class NumberParser {
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    public static boolean isParsable(String text) {
        return DECIMAL.matcher(text).matches();
    }
}
