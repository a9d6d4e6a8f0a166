/*
 * Groups log helpers for the upload scheduler with probes of the secure storage file. tagFor feeds
 * logDebug, and keyDecryptsOwnData builds on findLegacyEntry.
 */
package unnamed;

/** Small static helpers shared by the plugins. */
public final class Helpers {
    private Helpers() {}

    /** The upload scheduler's log tag for a component, cut to the 23 characters a log tag may have. */
    public static String tagFor(String name) {
        String tag = "Transport." + name;
        // For example, "Transport." plus "Uploader" is 18 characters and stays whole, while a
        // longer name is cut to its first 23.
        return tag.length() <= 23 ? tag : tag.substring(0, 23);
    }

    /** Logs the message, with the value in its format, at debug level when that level is on. */
    public static void logDebug(Object value, String name, String format) {
        String tag = tagFor(name);
        // The level is checked first, so String.format runs only when the line will actually be
        // logged.
        if (android.util.Log.isLoggable(tag, android.util.Log.DEBUG)) {
            android.util.Log.d(tag, String.format(format, value));
        }
    }

    /**
     * The first value in the secure storage file `namespace` long enough to be a value sealed by
     * the storage cipher `cipherName` (IV and tag or one block), as Base64; null when there is none.
     */
    public static String findLegacyEntry(android.content.Context context, String namespace, String cipherName) {
        // For GCM, the 12-byte IV plus the 16-byte tag gives 28 bytes. For CBC, a 16-byte IV plus
        // one 16-byte block gives 32.
        int minimum = Engine.isCbc(cipherName) ? 32 : 28;
        for (Object value : context.getSharedPreferences(namespace, 0).getAll().values()) {
            // Non-string entries are skipped. The first qualifying string in the map's iteration
            // order wins.
            if (!(value instanceof String)) continue;
            try {
                // A string that isn't valid Base64 makes decode throw, and it is skipped rather
                // than ending the search.
                if (android.util.Base64.decode((String) value, 0).length >= minimum) return (String) value;
            } catch (IllegalArgumentException notBase64) {
                // not a sealed value
            }
        }
        return null;
    }

    /** True when the raw AES key opens the value findLegacyEntry finds in the file `namespace`. */
    public static boolean keyDecryptsOwnData(android.content.Context context, String namespace, String cipherName, byte[] key) {
        String entry = findLegacyEntry(context, namespace, cipherName);
        if (entry == null) return false;
        try {
            // Any failure, such as a wrong key failing the tag or padding check, counts as false
            // rather than propagating.
            Engine.decrypt(cipherName, new javax.crypto.spec.SecretKeySpec(key, "AES"), android.util.Base64.decode(entry, 0));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Returns the value; a null value fails with NullPointerException. */
    public static Object checkNotNull(Object value) {
        if (value == null) throw new NullPointerException("null reference");
        return value;
    }
}
