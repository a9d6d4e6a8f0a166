/*
 * Wraps a 64-entry byte table in which each character's position is its six-bit value; instances
 * come only through forAlphabet and the companion.
 */
package unnamed;

/** A Base64 alphabet: table holds its 64 characters as bytes, the value of each its index. */
public final class Base64Encoder {
    public final byte[] table;

    Base64Encoder(byte[] table) {
        this.table = table;
    }

    /** The encoder for a 64-character ASCII alphabet. */
    public static Base64Encoder forAlphabet(String alphabet) {
        return Base64EncoderCompanion.INSTANCE.forAlphabet(alphabet);
    }
}
