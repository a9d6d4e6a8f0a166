/*
 * An untyped pair: callers cast first and second back to what they stored. toString prints both in
 * parentheses, for example (keymap, android).
 */
package unnamed;

/**
 * A pair of two values: a key and its value, a label and its amount, or two views built together.
 */
public final class Channel {
    public final Object first;
    public final Object second;

    public Channel(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
