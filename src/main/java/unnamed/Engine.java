/*
 * Gives stored values AES encryption under a key that survives restarts. The full constructor
 * reads the Base64 RSA-wrapped key from a private shared preferences file and unwraps it, or makes
 * a new random key, wraps it and saves it. encrypt draws a fresh IV per call and puts it in front
 * of the output, decrypt splits it off again, and spec picks CBC or GCM parameters from tagBits.
 * The static decrypt builds an engine around a raw key it is given, without touching the key
 * store.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.Key;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secure storage plugin's data cipher: an AES key kept RSA-wrapped in the options' key store
 * file (made on first use), and values stored as a random IV followed by the ciphertext.
 * Subclasses fix the mode; the no-argument constructor serves subclass roles that carry no cipher.
 */
public class Engine implements DataCipher {
    private final String transformation;
    private final int ivSize;
    private final int tagBits;
    private final Key key;
    /**
     * Field initializers run before any constructor body, so the key-making constructor can
     * already use it.
     */
    private final SecureRandom random = new SecureRandom();

    public Engine() {
        this.transformation = null;
        this.ivSize = 0;
        this.tagBits = 0;
        this.key = null;
    }

    /**
     * Used only by the static decrypt, to wrap a key the caller already holds.
     */
    private Engine(String transformation, int ivSize, int tagBits, Key key) {
        this.transformation = transformation;
        this.ivSize = ivSize;
        this.tagBits = tagBits;
        this.key = key;
    }

    /** tagBits 0 means a plain IV (CBC); otherwise GCM with that tag length. */
    public Engine(Context context, Options options, String transformation, int ivSize, int tagBits) throws KeyStoreException {
        this.transformation = transformation;
        this.ivSize = ivSize;
        this.tagBits = tagBits;
        // Mode 0 is MODE_PRIVATE, so the file belongs to this app alone.
        SharedPreferences keyStore = context.getSharedPreferences(options.keyStorePreferencesName(), 0);
        KeyCipher keyCipher = KeyCipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory.create(context, options);
        // A stored key is reused, so values encrypted earlier stay readable.
        String wrapped = keyStore.getString(KeyNames.WRAPPED_KEY, null);
        if (wrapped != null) {
            key = keyCipher.unwrap(Base64.decode(wrapped, 0));
            return;
        }
        // 16 random bytes make an AES-128 key.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        key = new SecretKeySpec(bytes, "AES");
        // commit writes at once and reports failure. A key that was not saved would leave its
        // values unreadable after a restart, so construction throws instead.
        if (!keyStore.edit().putString(KeyNames.WRAPPED_KEY, Base64.encodeToString(keyCipher.wrap(key), 0)).commit()) {
            throw new KeyStoreException("wrapped key not stored");
        }
    }

    private AlgorithmParameterSpec spec(byte[] iv) {
        // CBC takes the IV alone; GCM also needs the tag length, which is 128 bits in the static
        // decrypt.
        return tagBits == 0 ? new IvParameterSpec(iv) : new GCMParameterSpec(tagBits, iv);
    }

    @Override
    public byte[] encrypt(byte[] input) throws Exception {
        // A new IV for every value means equal plaintexts encrypt differently.
        byte[] iv = new byte[ivSize];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key, spec(iv));
        byte[] body = cipher.doFinal(input);
        // The layout is IV, then ciphertext. Under GCM with a 12-byte IV and 128-bit tag, 5 bytes
        // give 12 + 5 + 16 = 33; under CBC with a 16-byte IV, padding gives 16 + 16 = 32.
        byte[] output = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, output, 0, iv.length);
        System.arraycopy(body, 0, output, iv.length, body.length);
        return output;
    }

    @Override
    public byte[] decrypt(byte[] input) throws Exception {
        // The first ivSize bytes are the IV, and the rest goes to doFinal as ciphertext.
        if (input.length < ivSize) {
            throw new IllegalArgumentException("value shorter than its IV");
        }
        byte[] iv = new byte[ivSize];
        System.arraycopy(input, 0, iv, 0, ivSize);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key, spec(iv));
        return cipher.doFinal(input, ivSize, input.length - ivSize);
    }

    /** True for the storage cipher name that PrimaryEngine (AES/CBC) serves; every other name is GCM. */
    public static boolean isCbc(String cipherName) {
        return "AES_CBC_PKCS7Padding".equals(cipherName);
    }

    /** Decrypts a stored value with a raw AES key, in the mode the storage cipher name gives. */
    public static byte[] decrypt(String cipherName, Key key, byte[] input) throws Exception {
        // CBC uses a 16-byte IV and a plain IV spec; every other name uses a 12-byte IV and a
        // 128-bit GCM tag.
        Engine engine = isCbc(cipherName)
                ? new Engine(PrimaryEngine.TRANSFORMATION, 16, 0, key)
                : new Engine(FallbackEngine.TRANSFORMATION, 12, 128, key);
        return engine.decrypt(input);
    }
}
