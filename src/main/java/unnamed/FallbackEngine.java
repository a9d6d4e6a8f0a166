/*
 * Only picks parameters. The super call hands Engine this transformation, plus the IV length in
 * bytes and the tag length in bits.
 */
package unnamed;

import android.content.Context;

import java.security.KeyStoreException;

/** The secure storage data cipher in AES/GCM/NoPadding (12-byte IV, 128-bit tag). */
public final class FallbackEngine extends Engine {
    public static final String TRANSFORMATION = "AES/GCM/NoPadding";

    public FallbackEngine(Context context, Options options) throws KeyStoreException {
        super(context, options, TRANSFORMATION, 12, 128);
    }
}
