package unnamed;

/** Bounds checks for copying a range out of an array. */
public final class RangeChecks {
    private RangeChecks() {}

    public static void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
