// Stand-in for the Kotlin standard library's map sized for an expected number of entries.
package maps;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapFactory {
    public static <K, V> Map<K, V> createWithCapacity(int expectedSize) {
        return new LinkedHashMap<K, V>(expectedSize);
    }
}
