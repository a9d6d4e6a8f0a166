/*
 * Holds one cipher transformation string and passes it, with the caller's context and options, to
 * every KeyCipher it creates.
 */
package unnamed;

import android.content.Context;

import java.security.KeyStoreException;

/** Makes the key cipher of one key wrapping algorithm for a set of options. */
public final class KeyCipherFactory {
    public final String transformation;

    public KeyCipherFactory(String transformation) {
        this.transformation = transformation;
    }

    public KeyCipher create(Context context, Options options) throws KeyStoreException {
        return new KeyCipher(context, options, transformation);
    }
}
