/*
 * Holds one step of a trie lookup: the walk descends through children by code point, and a
 * non-null data marks a complete sequence.
 */
package unnamed;

import android.util.SparseArray;

/**
 * A node of the emoji metadata trie: children by the next code point, and the metadata of the
 * sequence that ends here (null when none does).
 */
public final class MetadataNode {
    public SparseArray children;
    public GlyphMetadata data;
}
