/*
 * Writer of typed field values; each method returns a writer so calls can be chained.
 */
package unnamed;

import java.io.IOException;

public interface ValueWriter {
    ValueWriter writeInt(FieldSpec field, int value) throws IOException;

    ValueWriter writeLong(FieldSpec field, long value) throws IOException;

    ValueWriter writeObject(FieldSpec field, Object value) throws IOException;
}
