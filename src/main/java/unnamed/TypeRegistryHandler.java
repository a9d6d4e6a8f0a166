/*
 * A stateless encoder with one shared instance that writes a TypeRegistry's single entry as field
 * number 1.
 */
package unnamed;

import java.io.IOException;

/** Writes a TypeRegistry: its entry (1). */
public final class TypeRegistryHandler implements ObjectEncoder {
    public static final TypeRegistryHandler INSTANCE = new TypeRegistryHandler();
    static final FieldSpec ENTRY = new FieldSpec("entry", 1);

    @Override
    public void encode(Object value, ValueWriter writer) throws IOException {
        writer.writeObject(ENTRY, ((TypeRegistry) value).entry());
    }
}
