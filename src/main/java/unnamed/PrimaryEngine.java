package unnamed;

/**
 * One class behind several small roles, selected by the constructor and kind:
 * - a channel reply (kind 0 from (int, boolean)): first is the binary reply and second the message
 *   codec; reply(value) encodes the value and hands it on.
 * - a list node (kind 29 from (int, boolean)): first is the value and second the next node.
 * - a notification display (kind 30 from (int, boolean), NotificationBuilders.create): first is the
 *   NotificationCompat.Builder and second the tag the notification is shown under.
 * - the secure storage data cipher in AES/CBC (kind 18 from (Context, Options)), see Engine.
 * - the secure storage readAll task (kind 20 from (SecureStorage, int, ResultCallback)): first is
 *   the storage and second the callback that gets the map of all values, or the failure.
 */
public class PrimaryEngine extends Engine implements MessageHandler, ResultListener {
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public final int kind;
    public Object first;
    public Object second;

    public PrimaryEngine(int kind, boolean unused) {
        this.kind = kind;
    }

    /** Data cipher role (kind 18): AES/CBC with a 16-byte IV. */
    public PrimaryEngine(android.content.Context context, Options options) throws java.security.KeyStoreException {
        super(context, options, TRANSFORMATION, 16, 0);
        this.kind = 18;
    }

    /** readAll task role (kind 20). */
    public PrimaryEngine(SecureStorage storage, int kind, ResultCallback callback) {
        this.kind = kind;
        this.first = storage;
        this.second = callback;
    }

    /** readAll task role: decrypts every entry under the storage's key prefix with the ready cipher. */
    @Override
    public void onSuccess(Object value) {
        SecureStorage storage = (SecureStorage) first;
        String prefix = storage.options.keyPrefix + "_";
        java.util.Map<String, String> all = new java.util.HashMap<>();
        try {
            for (java.util.Map.Entry<String, ?> entry : storage.preferences.getAll().entrySet()) {
                if (!entry.getKey().startsWith(prefix) || !(entry.getValue() instanceof String)) continue;
                try {
                    byte[] plain = ((DataCipher) value).decrypt(android.util.Base64.decode((String) entry.getValue(), 0));
                    all.put(entry.getKey().substring(prefix.length()), new String(plain, SecureStorage.CHARSET));
                } catch (Exception e) {
                    if (!SecureStorage.recoverFromError(storage, "readAll", entry.getKey(), e)) throw e;
                }
            }
        } catch (Exception e) {
            ((ResultCallback) second).invoke(e);
            return;
        }
        ((ResultCallback) second).invoke(all);
    }

    /** readAll task role: the cipher could not be made. */
    @Override
    public void onFailure(Exception e) {
        ((ResultCallback) second).invoke(e);
    }

    /** Key responder role (kind 32): first is the key event channel (CallbackHolder kind 31). */
    public PrimaryEngine(CallbackHolder keyEventChannel) {
        this.kind = 32;
        this.first = keyEventChannel;
    }

    /** Key responder role: the event goes to the UI on the key event channel. */
    @Override
    public void handleEvent(android.view.KeyEvent event, ResponseCallback callback) {
        ((CallbackHolder) first).sendKeyEvent(event, callback);
    }

    /** A key responder takes no channel messages: any message is answered with nothing. */
    @Override
    public void handle(Object message, PrimaryEngine reply) {
        reply.reply(null);
    }

    /** Answers a channel message; null means no answer. */
    public void reply(Object value) {
        ((BinaryReply) first).reply(((MessageCodecs) second).encodeMessage(value));
    }
}
