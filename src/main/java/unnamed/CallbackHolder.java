package unnamed;

/**
 * One class behind several small roles, selected by kind; owner is what the role works for.
 */
public final class CallbackHolder implements MessageHandler {
    public final int kind;
    public final Object owner;

    public CallbackHolder(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void handle(Object message, PrimaryEngine reply) {
        reply.reply(null);
    }
}
