/*
 * A stateless encoder with one shared instance that turns a StatusModel into two numbered long
 * fields.
 */
package unnamed;

import java.io.IOException;

/** Writes a StatusModel: bytes in use (1) and the limit (2). */
public final class StatusModelHandler implements ObjectEncoder {
    public static final StatusModelHandler INSTANCE = new StatusModelHandler();
    static final FieldSpec CURRENT_CACHE_BYTES = new FieldSpec("currentCacheBytes", 1);
    static final FieldSpec MAX_CACHE_BYTES = new FieldSpec("maxCacheBytes", 2);

    @Override
    public void encode(Object value, ValueWriter writer) throws IOException {
        StatusModel model = (StatusModel) value;
        // writeLong returns the writer, so the second write chains onto the first.
        writer.writeLong(CURRENT_CACHE_BYTES, model.currentCacheBytes).writeLong(MAX_CACHE_BYTES, model.maxCacheBytes);
    }
}
