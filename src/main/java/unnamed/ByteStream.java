/*
 * Exposes the stream's internal array directly, so only its first size() bytes hold written data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/** A byte output stream whose buffer can be read without a copy. */
public final class ByteStream extends ByteArrayOutputStream {
    public byte[] buffer() {
        return buf;
    }
}
