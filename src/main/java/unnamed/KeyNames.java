/*
 * Holds the fixed preference file and entry names of the secure storage, and builds the stored
 * name of a call's key.
 */
package unnamed;

import java.util.Map;

/** The names the secure storage plugin keeps its data and its wrapped key under. */
public final class KeyNames {
    /** The preferences file of the data when no namespace is given. */
    public static final String STORAGE = "FlutterSecureStorage";
    /** The preferences file of the wrapped AES key (global form; the namespaced form adds ":" and the namespace). */
    public static final String KEY_STORAGE = "FlutterSecureKeyStorage";
    /** The entry holding the RSA-wrapped AES key. */
    public static final String WRAPPED_KEY = "AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK";

    private KeyNames() {
    }

    /** The stored name of the call's "key" argument: the options' prefix, "_", the key. */
    public static String keyFrom(SecureStorage storage, MethodCall call) {
        // The call's arguments must be a Map; a missing "key" becomes "null" in the name, and
        // prefix "app" with key "token" gives "app_token".
        return storage.options.keyPrefix + "_" + ((Map) call.arguments).get("key");
    }
}
