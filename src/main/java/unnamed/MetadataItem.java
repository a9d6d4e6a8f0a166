/*
 * Resolves one field inside a flatbuffers table held in a shared ByteBuffer. The int at the table
 * start is a signed distance back to its vtable. The vtable's first short is its own size in
 * bytes, and the shorts after it give the field offsets.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * One emoji's entry in the metadata font's table (a flatbuffers table): `buffer` holds the data
 * and `position` the table's start. A field is found through the table's vtable slot.
 */
public final class MetadataItem {
    public final ByteBuffer buffer;
    public final int position;

    public MetadataItem(ByteBuffer buffer, int position) {
        this.buffer = buffer;
        this.position = position;
    }

    /** The field's offset from the table start for the vtable slot (4, 6, 8, ...); 0 when the table lacks it. */
    public int offsetOf(int slot) {
        int vtable = position - buffer.getInt(position);
        // A slot at or past the vtable size means the table was written without that field, so 0
        // is returned. For example, a vtable size of 8 covers slots 4 and 6 only.
        return slot < buffer.getShort(vtable) ? buffer.getShort(vtable + slot) : 0;
    }
}
