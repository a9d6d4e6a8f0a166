/*
 * Stores its kind next to ordinary HashMap entries, and the kind is fixed at construction.
 */
package unnamed;

import java.util.HashMap;

/**
 * A plain hash map for call arguments (kind 0: the background message's {userCallbackHandle,
 * message}); the message codec writes it as a map.
 */
public final class CompactMap extends HashMap<Object, Object> {
    public final int kind;

    public CompactMap(int kind) {
        this.kind = kind;
    }
}
