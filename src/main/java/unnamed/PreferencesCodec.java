package unnamed;

import java.util.ArrayList;
import java.util.Set;

/**
 * Reads the shared preferences plugin's stored values back: doubles and platform-encoded string
 * lists are kept as strings behind a prefix, and decode turns them into values again. isAllowed
 * picks the entries that getAll, getKeys and clear work on.
 */
public final class PreferencesCodec {
    public static final String LIST_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu";
    public static final String JSON_LIST_PREFIX = LIST_PREFIX + "!";
    public static final String DOUBLE_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu";

    private PreferencesCodec() {}

    /**
     * A platform-encoded list comes back as its strings and a prefixed double as a Double. A
     * JSON-encoded list stays the stored string (the UI decodes it); a string set becomes a list;
     * anything else is returned as stored.
     */
    public static Object decode(Object value, PlayerRequestStore listEncoder) {
        if (value instanceof String) {
            String text = (String) value;
            if (text.startsWith(LIST_PREFIX)) {
                if (text.startsWith(JSON_LIST_PREFIX)) {
                    return text;
                }
                return listEncoder.decodeList(text.substring(LIST_PREFIX.length()));
            }
            if (text.startsWith(DOUBLE_PREFIX)) {
                return Double.valueOf(text.substring(DOUBLE_PREFIX.length()));
            }
            return text;
        }
        if (value instanceof Set) {
            return new ArrayList<>((Set) value);
        }
        return value;
    }

    /**
     * With an allow list only its keys qualify. Without one, every entry of a type the plugin
     * stores qualifies: booleans, whole numbers, doubles and strings (lists and doubles are
     * stored as prefixed strings).
     */
    public static boolean isAllowed(String key, Object value, Set allowList) {
        if (allowList != null) {
            return allowList.contains(key);
        }
        return value instanceof Boolean || value instanceof Long || value instanceof Integer
                || value instanceof Double || value instanceof String;
    }
}
