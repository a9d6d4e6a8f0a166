package unnamed;

/**
 * One class behind several small roles, selected by kind; owner is what the role works for.
 */
public final class ChannelBridge {
    public final int kind;
    public final Object owner;

    public ChannelBridge(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
