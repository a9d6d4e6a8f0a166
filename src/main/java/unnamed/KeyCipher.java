/*
 * The constructor finds or creates an RSA pair under an alias built from the package name and the
 * options. It keeps the public key for wrap and the private key for unwrap. Both operations use
 * OAEP with SHA-256 and MGF1 with SHA-1, and every failure surfaces as KeyStoreException.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Wraps and unwraps the secure storage plugin's AES key with an RSA key pair kept in the device
 * key store. Each key store location (global or namespaced) has its own key pair.
 */
public final class KeyCipher {
    private final String transformation;
    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    public KeyCipher(Context context, Options options, String transformation) throws KeyStoreException {
        this.transformation = transformation;
        // For example, package a.b with namespace ns gives the alias "a.b.secure_storage.wrap:ns",
        // and without a namespace the alias has no suffix.
        String alias = context.getPackageName() + ".secure_storage.wrap"
                + (options.usesNamespacedKeyStore() ? ":" + options.keyStoreNamespace : "");
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) must run before the AndroidKeyStore can be queried.
            keyStore.load(null);
            // The pair is generated once per alias and reused afterwards, so keys wrapped earlier
            // can still be unwrapped later.
            if (!keyStore.containsAlias(alias)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                generator.initialize(new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setKeySize(2048)
                        .build());
                generator.generateKeyPair();
            }
            Certificate certificate = keyStore.getCertificate(alias);
            privateKey = (PrivateKey) keyStore.getKey(alias, null);
            // A missing certificate or key is reported here instead of failing later on a null.
            if (certificate == null || privateKey == null) {
                throw new KeyStoreException("no key pair under " + alias);
            }
            publicKey = certificate.getPublicKey();
        } catch (KeyStoreException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyStoreException("key store unavailable", e);
        }
    }

    /**
     * A new Cipher is made for each call, so no cipher state carries over between wrap and unwrap.
     */
    private Cipher cipher(int mode, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        // The OAEP parameters are given explicitly: SHA-256 digest, SHA-1 for MGF1 and an empty
        // label. They must match those used when wrapping, or unwrap fails.
        cipher.init(mode, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        return cipher;
    }

    public byte[] wrap(Key key) throws KeyStoreException {
        try {
            return cipher(Cipher.WRAP_MODE, publicKey).wrap(key);
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException("wrap failed", e);
        }
    }

    public Key unwrap(byte[] wrapped) throws KeyStoreException {
        try {
            // Bytes wrapped under a different pair, or corrupted bytes, make unwrap throw, which
            // is reported as KeyStoreException.
            return cipher(Cipher.UNWRAP_MODE, privateKey).unwrap(wrapped, "AES", Cipher.SECRET_KEY);
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException("unwrap failed", e);
        }
    }
}
