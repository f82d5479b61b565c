// Stand-in for the Kotlin standard library's null-safe equality.
package intrinsics;

import java.util.Objects;

public final class StringUtils {
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
