package unnamed;

/**
 * A message channel: messages from the UI on its name are decoded with its codec and go to the
 * handler, whose reply is encoded back.
 */
public final class MessageChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final MessageCodecs codec;

    /** taskQueue is not used: every message is handled on the thread that delivers it. */
    public MessageChannel(BinaryMessenger messenger, String name, MessageCodecs codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Installs the handler; null removes it. */
    public void setMessageHandler(MessageHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            PrimaryEngine answer = new PrimaryEngine(0, true);
            answer.first = reply;
            answer.second = codec;
            handler.handle(codec.decodeMessage(message), answer);
        });
    }
}
