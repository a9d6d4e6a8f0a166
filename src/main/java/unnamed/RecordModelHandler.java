/*
 * Stateless encoder for RecordModel, shared through INSTANCE; each FieldSpec pairs a field's name
 * with its number.
 */
package unnamed;

import java.io.IOException;

/** Writes a RecordModel: start (1) and end (2). */
public final class RecordModelHandler implements ObjectEncoder {
    public static final RecordModelHandler INSTANCE = new RecordModelHandler();
    static final FieldSpec START_MS = new FieldSpec("startMs", 1);
    static final FieldSpec END_MS = new FieldSpec("endMs", 2);

    @Override
    public void encode(Object value, ValueWriter writer) throws IOException {
        RecordModel model = (RecordModel) value;
        // The chained calls write startMs before endMs.
        writer.writeLong(START_MS, model.startMs).writeLong(END_MS, model.endMs);
    }
}
