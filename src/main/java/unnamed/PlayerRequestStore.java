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

    /** Drops the pending request if it is the one stored under key. */
    public void remove(String key) {
        synchronized (this) {
            if (pending != null && java.util.Objects.equals(pending.first, key)) pending = null;
        }
    }
}
