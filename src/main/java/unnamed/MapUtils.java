/*
 * Builds an insertion-ordered map from pairs whose first is a String; a repeated key keeps its
 * first position but takes the last value.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Maps built from pairs, keeping their order. */
public final class MapUtils {
    private MapUtils() {}

    public static Map<String, Object> ofPairs(Channel... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Channel pair : pairs) map.put((String) pair.first, pair.second);
        return map;
    }
}
