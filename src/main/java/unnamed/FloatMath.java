package unnamed;

/** Number rounding and small shared helpers. */
public final class FloatMath {
    private FloatMath() {}

    /** Rounds half up to the nearest int; NaN cannot be rounded. */
    public static int roundToInt(float value) {
        if (Float.isNaN(value)) throw new IllegalArgumentException("Cannot round NaN value.");
        return Math.round(value);
    }
}
