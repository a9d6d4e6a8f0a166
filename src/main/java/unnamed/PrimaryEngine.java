package unnamed;

/**
 * One class behind several small roles, selected by the constructor and kind:
 * - a channel reply (kind 0 from (int, boolean)): first is the binary reply and second the message
 *   codec; reply(value) encodes the value and hands it on.
 * - a list node (kind 29 from (int, boolean)): first is the value and second the next node.
 */
public class PrimaryEngine {
    public final int kind;
    public Object first;
    public Object second;

    public PrimaryEngine(int kind, boolean unused) {
        this.kind = kind;
    }

    /** Answers a channel message; null means no answer. */
    public void reply(Object value) {
        ((BinaryReply) first).reply(((MessageCodecs) second).encodeMessage(value));
    }
}
