/*
 * A singleton factory that turns an alphabet string into a Base64Encoder, using the string's
 * US-ASCII bytes as the table.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/** Makes Base64Encoders from their alphabets. */
public final class Base64EncoderCompanion {
    public static final Base64EncoderCompanion INSTANCE = new Base64EncoderCompanion();

    private Base64EncoderCompanion() {
    }

    /** The encoder whose table holds the alphabet's 64 ASCII characters in order. */
    public Base64Encoder forAlphabet(String alphabet) {
        // The table is as long as the alphabet. A non-ASCII character becomes the charset's
        // replacement byte.
        return new Base64Encoder(alphabet.getBytes(StandardCharsets.US_ASCII));
    }
}
