/*
 * Holds one call's storage options as an immutable value. from turns the UI's string map into it.
 * The name methods derive the data file and the key file from the namespace fields. The with
 * methods return changed copies, and equals and hashCode cover all five fields.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

/**
 * The options a secure storage call carries: the storage cipher, the data's namespace and key
 * prefix, whether a failure wipes the data, and where the wrapped AES key is kept (the global key
 * store file, or the one named after the namespace).
 */
public final class Options {
    public final boolean resetOnError;
    public final String cipherName;
    public final String keyPrefix;
    public final String namespace;
    /** The namespace the key store file is named after; null for the global key store file. */
    public final String keyStoreNamespace;

    public Options(boolean resetOnError, String cipherName, String keyPrefix, String namespace, String keyStoreNamespace) {
        this.resetOnError = resetOnError;
        this.cipherName = cipherName;
        this.keyPrefix = keyPrefix;
        this.namespace = namespace;
        this.keyStoreNamespace = keyStoreNamespace;
    }

    /** Reads the UI's options map (string values); a namespace keeps its key in its own key store file. */
    public static Options from(Map options) {
        // A missing map is read as an empty one, so every option takes its default.
        Map values = options == null ? java.util.Collections.emptyMap() : options;
        String cipher = text(values.get("storageCipherAlgorithm"));
        String prefix = text(values.get("preferencesKeyPrefix"));
        String namespace = text(values.get("storageNamespace"));
        // Only the exact string "true" turns resetOnError on, and an empty cipher falls back to
        // AES_GCM_NoPadding.
        Options parsed = new Options("true".equals(text(values.get("resetOnError"))),
                cipher.isEmpty() ? "AES_GCM_NoPadding" : cipher,
                prefix, namespace, null);
        // A namespace keeps its key under that same name. For example, storageNamespace "work"
        // gives the data file "work" and the key file KEY_STORAGE + ":work".
        return namespace.isEmpty() ? parsed : parsed.withNamespacedKeyStore(parsed.sharedPreferencesName());
    }

    private static String text(Object value) {
        // Never returns null, so the isEmpty and equals calls elsewhere cannot fail for options
        // built by from.
        return value == null ? "" : value.toString();
    }

    /** The preferences file holding the data. */
    public String sharedPreferencesName() {
        // An empty namespace means the shared default data file.
        return namespace.isEmpty() ? KeyNames.STORAGE : namespace;
    }

    /** The preferences file holding the wrapped AES key. */
    public String keyStorePreferencesName() {
        return usesNamespacedKeyStore() ? KeyNames.KEY_STORAGE + ":" + keyStoreNamespace : KeyNames.KEY_STORAGE;
    }

    public boolean usesNamespacedKeyStore() {
        return keyStoreNamespace != null;
    }

    /**
     * Both with methods return new instances and leave this one unchanged.
     */
    public Options withGlobalKeyStore() {
        return new Options(resetOnError, cipherName, keyPrefix, namespace, null);
    }

    public Options withNamespacedKeyStore(String keyStoreNamespace) {
        return new Options(resetOnError, cipherName, keyPrefix, namespace, keyStoreNamespace);
    }

    @Override public boolean equals(Object other) {
        if (!(other instanceof Options)) return false;
        Options options = (Options) other;
        // keyStoreNamespace is compared null-safely because null is a legitimate value meaning the
        // global file.
        return resetOnError == options.resetOnError && cipherName.equals(options.cipherName)
                && keyPrefix.equals(options.keyPrefix) && namespace.equals(options.namespace)
                && Objects.equals(keyStoreNamespace, options.keyStoreNamespace);
    }

    @Override public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal options hash alike.
        return Objects.hash(resetOnError, cipherName, keyPrefix, namespace, keyStoreNamespace);
    }
}
