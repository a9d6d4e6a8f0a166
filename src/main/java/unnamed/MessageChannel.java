/*
 * Serves two separate uses through one class: a channel that decodes incoming messages and passes
 * each, with a reply object, to its handler, and a one-shot task that encrypts and saves a secure
 * storage value once its cipher is ready. Each constructor fills only the fields of its own role
 * and leaves the others null.
 */
package unnamed;

/**
 * A message channel: messages from the UI on its name are decoded with its codec and go to the
 * handler, whose reply is encoded back. Second role: the secure storage write task (constructor
 * (SecureStorage, key, value, CallbackHolder)), run with the ready data cipher.
 */
public final class MessageChannel implements ResultListener {
    public final BinaryMessenger messenger;
    public final String name;
    public final MessageCodecs codec;
    /** Emoji metadata repository role: the root MetadataNode of its trie (the emoji processor's `second`). */
    public Object payload;

    /** taskQueue is not used: every message is handled on the thread that delivers it. */
    public MessageChannel(BinaryMessenger messenger, String name, MessageCodecs codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Write task role: the storage, the stored key name, the plain value, and who gets the outcome. */
    public SecureStorage storage;
    public String key;
    public String value;
    public CallbackHolder done;

    public MessageChannel(SecureStorage storage, String key, String value, CallbackHolder done) {
        this.messenger = null;
        this.name = null;
        this.codec = null;
        this.storage = storage;
        this.key = key;
        this.value = value;
        this.done = done;
    }

    /** Write task role: encrypts the value, stores it as Base64 and reports the outcome. */
    @Override
    public void onSuccess(Object cipher) {
        try {
            byte[] sealed = ((DataCipher) cipher).encrypt(value.getBytes(SecureStorage.CHARSET));
            // commit writes at once and returns whether it succeeded; a false result becomes an
            // exception so done hears of it like any other failure. Base64 flag 0 is the default
            // form, which adds line breaks.
            if (!storage.preferences.edit().putString(key, android.util.Base64.encodeToString(sealed, 0)).commit()) {
                throw new java.io.IOException("secure storage write not committed");
            }
        } catch (Exception e) {
            done.complete(e);
            return;
        }
        // Reached only when encryption and the commit both succeeded; done gets null for success.
        done.complete(null);
    }

    /** Write task role: the cipher could not be made. */
    @Override
    public void onFailure(Exception e) {
        done.complete(e);
    }

    /** Installs the handler; null removes it. */
    public void setMessageHandler(MessageHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            // Each message gets a fresh reply object carrying the platform reply and the codec, so
            // the handler's answer can be encoded back to the sender.
            PrimaryEngine answer = new PrimaryEngine(0, true);
            answer.first = reply;
            answer.second = codec;
            handler.handle(codec.decodeMessage(message), answer);
        });
    }
}
