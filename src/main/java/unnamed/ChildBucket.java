/*
 * Keeps a growable bit set in an array of longs, with bit i in word i/64. insert shifts every bit
 * at or above index up by one, and doubles the array first when the top bit would be pushed out.
 * For example, with bits 0 and 2 set, insert(1, true) leaves bits 0, 1 and 3 set, and
 * countOnesBefore(3) is then 2.
 */
package unnamed;

/**
 * One bit per raw child of a RecyclerView, set for the hidden ones; inserting a bit shifts the
 * later bits up by one.
 */
public final class ChildBucket {
    private long[] words = new long[1];

    public boolean get(int index) {
        int word = index >>> 6;
        // Indexes past the array read as clear; the shift itself uses only the low six bits of
        // index, which picks the bit inside its word.
        return word < words.length && (words[word] & (1L << index)) != 0;
    }

    public void insert(int index, boolean value) {
        int last = words.length * 64 - 1;
        // Shifting would drop a set top bit, so the words double before the move.
        if (get(last)) {
            long[] grown = new long[words.length * 2];
            System.arraycopy(words, 0, grown, 0, words.length);
            words = grown;
            last = words.length * 64 - 1;
        }
        // Walking down from the top copies each bit from its lower neighbour before that neighbour
        // is overwritten.
        for (int i = last; i > index; i--) {
            set(i, get(i - 1));
        }
        set(index, value);
    }

    /** How many bits before `index` are set. */
    public int countOnesBefore(int index) {
        int count = 0;
        for (int i = 0; i < index; i++) {
            if (get(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Callers keep index inside the array, since set never grows it.
     */
    private void set(int index, boolean value) {
        int word = index >>> 6;
        if (value) {
            words[word] |= 1L << index;
        } else {
            words[word] &= ~(1L << index);
        }
    }

    /** The bits from the highest word down, in binary. */
    @Override
    public String toString() {
        StringBuilder bits = new StringBuilder();
        for (int i = words.length - 1; i >= 0; i--) {
            // Long.toBinaryString drops leading zeros, so word widths vary; one space separates
            // the words.
            bits.append(Long.toBinaryString(words[i])).append(i > 0 ? " " : "");
        }
        return bits.toString();
    }
}
