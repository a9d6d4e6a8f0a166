/*
 * A one-method contract for writing a value's fields to a ValueWriter; writing may fail with
 * IOException.
 */
package unnamed;

import java.io.IOException;

/** Writes the fields of one value through a ValueWriter. */
public interface BaseEncoder {
    void encode(Object value, ValueWriter writer) throws IOException;
}
