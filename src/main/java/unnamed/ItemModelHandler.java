/*
 * Stateless, so the single INSTANCE is shared. encode casts the value to ItemModel and writes both
 * fields through chained ValueWriter calls.
 */
package unnamed;

import java.io.IOException;

/** Writes an ItemModel: dropped count (1) and reason (2). */
public final class ItemModelHandler implements ObjectEncoder {
    public static final ItemModelHandler INSTANCE = new ItemModelHandler();
    static final FieldSpec DROPPED_COUNT = new FieldSpec("droppedCount", 1);
    static final FieldSpec REASON = new FieldSpec("reason", 2);

    @Override
    public void encode(Object value, ValueWriter writer) throws IOException {
        ItemModel model = (ItemModel) value;
        // A value that isn't an ItemModel fails with ClassCastException before anything is
        // written.
        writer.writeLong(DROPPED_COUNT, model.droppedCount).writeInt(REASON, model.reason);
    }
}
