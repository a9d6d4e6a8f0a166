package unnamed;

/**
 * Hands the player's request from the main screen to the player: pending holds the request as a
 * pair of its key and the PlayerRequest, taken once under the INSTANCE lock.
 */
public final class PlayerRequestStore {
    public static final PlayerRequestStore INSTANCE = new PlayerRequestStore(0);
    public static Channel pending;

    public final int kind;

    public PlayerRequestStore(int kind) {
        this.kind = kind;
    }

    /**
     * List-encoder role (the shared preferences plugin's): a string list as Base64 of its Java
     * serialization, the platform encoding that decodeList reads back.
     */
    public String encodeList(java.util.List list) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(new java.util.ArrayList<>(list));
        }
        return android.util.Base64.encodeToString(bytes.toByteArray(), 0);
    }

    /** Reads a list written by encodeList; text that holds no such list fails. */
    public java.util.List decodeList(String encoded) {
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(android.util.Base64.decode(encoded, 0)))) {
            return (java.util.List) in.readObject();
        } catch (java.io.IOException | ClassNotFoundException | IllegalArgumentException e) {
            throw new IllegalStateException("Stored string list could not be decoded", e);
        }
    }

    /** Drops the pending request if it is the one stored under key. */
    public void remove(String key) {
        synchronized (this) {
            if (pending != null && java.util.Objects.equals(pending.first, key)) pending = null;
        }
    }
}
