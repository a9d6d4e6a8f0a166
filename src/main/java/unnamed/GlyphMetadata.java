/*
 * Wraps one MetadataItem and reads its style flag straight from the item's buffer, through the
 * item's field offset table.
 */
package unnamed;

/**
 * The metadata of one emoji sequence. `state` caches in its low two bits whether the font draws
 * the sequence (0 unknown, 1 no, 2 yes); bit 4 marks an exception to emoji default style, set by
 * EmojiSpanCollector.
 */
public final class GlyphMetadata {
    /** Vtable slot of the table's default-emoji-style flag. */
    static final int DEFAULT_STYLE_SLOT = 6;

    public int state;
    private final MetadataItem item;

    public GlyphMetadata(MetadataItem item) {
        this.item = item;
    }

    public MetadataItem metadataItem() {
        return item;
    }

    /** Whether the sequence shows as emoji without U+FE0F: its table says so and it is no exception. */
    public boolean isDefaultEmoji() {
        // An offset of 0 means the table has no such field, which counts as not default emoji.
        int offset = item.offsetOf(DEFAULT_STYLE_SLOT);
        // The flag byte sits at the item's position plus the field offset. Any nonzero byte means
        // set.
        return offset != 0 && item.buffer.get(offset + item.position) != 0 && (state & 4) == 0;
    }
}
