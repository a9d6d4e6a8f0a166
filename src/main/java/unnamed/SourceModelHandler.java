/*
 * A stateless encoder with one shared instance that turns a SourceModel into two numbered fields.
 */
package unnamed;

import java.io.IOException;

/** Writes a SourceModel: name (1) and each item (2). */
public final class SourceModelHandler implements ObjectEncoder {
    public static final SourceModelHandler INSTANCE = new SourceModelHandler();
    static final FieldSpec NAME = new FieldSpec("name", 1);
    static final FieldSpec ITEMS = new FieldSpec("items", 2);

    @Override
    public void encode(Object value, ValueWriter writer) throws IOException {
        SourceModel model = (SourceModel) value;
        // writeObject returns the writer, so the second field chains onto the first.
        writer.writeObject(NAME, model.name).writeObject(ITEMS, model.items);
    }
}
