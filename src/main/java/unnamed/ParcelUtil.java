/*
 * Holds a single constant, and the class cannot be instantiated.
 */
package unnamed;

/** Parcel constants of the register callback: MODE is the plain write mode (no PARCELABLE_WRITE_RETURN_VALUE). */
public final class ParcelUtil {
    public static final int MODE = 0;

    private ParcelUtil() {}
}
