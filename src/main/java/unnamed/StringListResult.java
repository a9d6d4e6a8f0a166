/*
 * An immutable value that pairs the stored JSON string with its ListEncoding.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * The answer to getStringList: the stored JSON string (only for JSON-encoded lists) and the
 * encoding found. On the channel it travels as the list [jsonEncodedValue, encoding].
 */
public final class StringListResult {
    public final String jsonEncodedValue;
    public final ListEncoding type;

    public StringListResult(String jsonEncodedValue, ListEncoding type) {
        this.jsonEncodedValue = jsonEncodedValue;
        this.type = type;
    }

    /**
     * Gives the order the codec reads back: index 0 is the string, which may be null, and index 1
     * is the encoding.
     */
    public List toList() {
        return Arrays.asList(jsonEncodedValue, type);
    }
}
