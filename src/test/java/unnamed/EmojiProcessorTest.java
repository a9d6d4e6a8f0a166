package unnamed;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The emoji processor (PluginDispatcher kind 9) matching text against the metadata trie. */
@RunWith(RobolectricTestRunner.class)
public class EmojiProcessorTest {
    static final int THUMBS = 0x1F44D, TONE = 0x1F3FB, COPYRIGHT = 0xA9;

    /** A one-field metadata table whose default-style flag is `defaultStyle`. */
    static GlyphMetadata metadata(boolean defaultStyle) {
        ByteBuffer table = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        table.putShort(0, (short) 8).putShort(2, (short) 8).putShort(6, (short) 4);
        table.putInt(8, 8).put(12, (byte) (defaultStyle ? 1 : 0));
        return new GlyphMetadata(new MetadataItem(table, 8));
    }

    static MetadataNode node(GlyphMetadata data) {
        MetadataNode node = new MetadataNode();
        node.children = new SparseArray<>();
        node.data = data;
        return node;
    }

    static PluginDispatcher processor(Set exceptions) {
        MetadataNode root = node(null);
        // THUMBS alone and THUMBS followed by TONE both end on nodes with data, so either can be
        // matched.
        MetadataNode thumbs = node(metadata(true));
        thumbs.children.put(TONE, node(metadata(true)));
        root.children.put(THUMBS, thumbs);
        root.children.put(COPYRIGHT, node(metadata(false)));
        // The trie reaches the dispatcher through the repository's payload field.
        MessageChannel repository = new MessageChannel((BinaryMessenger) null, "emoji", null, null);
        repository.payload = root;
        return new PluginDispatcher(repository, null, new GlyphChecker(), exceptions);
    }

    static List<String> spans(PluginDispatcher processor, String text) {
        List<String> found = new ArrayList<>();
        // The range is the whole text, with no cap on the number of matches.
        processor.process(text, 0, text.length(), Integer.MAX_VALUE, true, new SpanCallback() {
            @Override
            public boolean handleEmoji(CharSequence t, int start, int end, GlyphMetadata m) {
                found.add(start + "-" + end);
                // Returning true lets processing go on after each match.
                return true;
            }

            @Override
            public Object getResult() {
                return found;
            }
        });
        return found;
    }

    @Test
    public void sequencesAndEmojiStyledCodePointsAreMatched() {
        String text = "a\uD83D\uDC4D\uD83C\uDFFBb\u00A9c\u00A9\uFE0F\uD83D\uDC4D";
        assertEquals(List.of("1-5", "8-10", "10-12"), spans(processor(Collections.emptySet()), text));
    }

    @Test
    public void defaultStyleExceptionNeedsTheEmojiSelector() {
        // The exceptions set holds an array containing THUMBS.
        PluginDispatcher processor = processor(Set.of(new int[]{THUMBS}));
        assertEquals(List.of(), spans(processor, "\uD83D\uDC4D"));
        // A bare THUMBS is no longer matched, but THUMBS with the selector gives 0-3 and THUMBS
        // with TONE gives 3-7.
        assertEquals(List.of("0-3", "3-7"), spans(processor, "\uD83D\uDC4D\uFE0F\uD83D\uDC4D\uD83C\uDFFB"));
    }
}
