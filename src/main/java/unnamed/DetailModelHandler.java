/*
 * A null status writes nothing, and a StatusModel is nested only when its class has a registered
 * object handler.
 */
package unnamed;

import java.io.IOException;

/** Writes a DetailModel: its status (1). */
public final class DetailModelHandler implements ObjectEncoder {
    public static final DetailModelHandler INSTANCE = new DetailModelHandler();
    static final FieldSpec STATUS = new FieldSpec("status", 1);

    @Override
    public void encode(Object value, ValueWriter writer) throws IOException {
        writer.writeObject(STATUS, ((DetailModel) value).status);
    }
}
