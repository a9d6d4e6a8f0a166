/*
 * Writes the fields in tag order through one chained writer, each call continuing on the context
 * the previous one returned. EncoderContext skips null fields.
 */
package unnamed;

import java.io.IOException;

/** Writes an EntryModel: window (1), each source (2), detail (3) and app namespace (4). */
public final class EntryModelHandler implements ObjectEncoder {
    public static final EntryModelHandler INSTANCE = new EntryModelHandler();
    static final FieldSpec WINDOW = new FieldSpec("window", 1);
    static final FieldSpec SOURCES = new FieldSpec("sources", 2);
    static final FieldSpec DETAIL = new FieldSpec("detail", 3);
    static final FieldSpec APP_NAMESPACE = new FieldSpec("appNamespace", 4);

    @Override
    public void encode(Object value, ValueWriter writer) throws IOException {
        EntryModel model = (EntryModel) value;
        // The sources list becomes one field-2 entry per element, and window and detail are nested
        // when the context has handlers for their classes.
        writer.writeObject(WINDOW, model.window).writeObject(SOURCES, model.sources)
                .writeObject(DETAIL, model.detail).writeObject(APP_NAMESPACE, model.appNamespace);
    }
}
