/*
 * Records whether a full-length match of the exception was seen; once marked is true it stays
 * true.
 */
package unnamed;

/**
 * The callback the emoji processor runs over each emoji-as-default-style exception (kind 1, the
 * one role in use): when the match covers the whole exception text, its metadata is marked as an
 * exception (state bit 4), so the sequence alone no longer shows as emoji.
 */
public final class EmojiSpanCollector implements SpanCallback {
    private final String exception;
    private boolean marked;

    public EmojiSpanCollector(String exception, int kind) {
        this.exception = exception;
    }

    @Override
    public boolean handleEmoji(CharSequence text, int start, int end, GlyphMetadata metadata) {
        // Only a match from 0 to the exception's length counts: for a two-char exception a match
        // over 0..2 marks it, but 0..1 does not.
        if (start == 0 && end == exception.length()) {
            // ORing keeps the metadata's other state bits.
            metadata.state |= 4;
            marked = true;
        }
        return false;
    }

    /** Whether the exception was found and marked. */
    @Override
    public Object getResult() {
        return marked;
    }
}
