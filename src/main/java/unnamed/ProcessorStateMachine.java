package unnamed;

/**
 * The emoji processor's position in the metadata trie while it walks a text: state 1 is at the
 * root, state 2 inside a sequence of currentDepth code points; flushNode is the last matched node.
 */
public final class ProcessorStateMachine {
    private final MetadataNode root;
    public MetadataNode node;
    public MetadataNode flushNode;
    public int state;
    public int currentDepth;
    public int lastCodepoint;

    public ProcessorStateMachine(MetadataNode root) {
        this.root = root;
        reset();
    }

    public void reset() {
        state = 1;
        node = root;
        currentDepth = 0;
    }

    /** A match shows as emoji when its metadata is of emoji default style or U+FE0F followed it. */
    public boolean isEmojiStyle() {
        return lastCodepoint == 0xFE0F || node.data.isDefaultEmoji();
    }
}
