/*
 * Limits a float to a range: below min gives min, above max gives max.
 */
package unnamed;

/** Number range helpers. */
public final class MathUtils {
    private MathUtils() {}

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
