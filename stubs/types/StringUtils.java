// Stand-in for the Kotlin standard library's null-safe equality.
package types;

import java.util.Objects;

public final class StringUtils {
    public static boolean isEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
