/*
 * raise always throws, so a caller's code after the call never runs; the code comes back through
 * getMessage.
 */
package unnamed;

import java.io.IOException;

/** Raises a registration error code as an IOException whose message is the code. */
public final class ErrorHelper {
    private ErrorHelper() {}

    public static void raise(String code) throws IOException {
        throw new IOException(code);
    }
}
