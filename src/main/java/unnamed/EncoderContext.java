/*
 * Every write goes straight into the one output stream, except nested models. Those are first
 * encoded into a separate buffer, because their length prefix must come before them. Writes chain,
 * since each returns this, and nested contexts get the same handler maps and fallback.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Writes model fields to a stream in the protocol-buffer wire format: each field is its tag and
 * wire type, then the value (varints for whole numbers and booleans, fixed little-endian for
 * floating point, length-prefixed for text, bytes and nested models). Null values and the elements
 * of a collection are handled per field. A value of a registered model class is written nested by
 * its object handler; a class in the value handlers is written inline by its handler; any other
 * goes to the fallback.
 */
public final class EncoderContext implements ValueWriter {
    private final ByteArrayOutputStream out;
    private final Map objectHandlers;
    private final Map valueHandlers;
    private final ObjectEncoder fallback;

    public EncoderContext(ByteArrayOutputStream out, Map objectHandlers, Map valueHandlers, ObjectEncoder fallback) {
        this.out = out;
        this.objectHandlers = objectHandlers;
        this.valueHandlers = valueHandlers;
        this.fallback = fallback;
    }

    @Override
    public ValueWriter writeInt(FieldSpec field, int value) {
        // The int is widened with its sign, so negative values take ten varint bytes, like longs.
        return writeLong(field, value);
    }

    @Override
    public ValueWriter writeLong(FieldSpec field, long value) {
        // Wire type 0 leaves the low three bits zero; tag 1 with value 300 writes 08 AC 02.
        writeVarint((long) field.tag << 3);
        writeVarint(value);
        return this;
    }

    @Override
    public ValueWriter writeObject(FieldSpec field, Object value) throws IOException {
        // A null writes no tag at all, so a reader sees the field as absent.
        if (value == null) {
            return this;
        }
        // Each element goes under the same tag as a repeated field; null elements are skipped and
        // nested collections flatten.
        if (value instanceof Collection) {
            for (Object element : (Collection) value) {
                writeObject(field, element);
            }
        } else if (value instanceof CharSequence) {
            writeBytes(field, value.toString().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            writeBytes(field, (byte[]) value);
        } else if (value instanceof Boolean) {
            // False is still written, as a zero varint, unlike null.
            writeLong(field, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            writeLong(field, ((Number) value).longValue());
        } else if (value instanceof Double) {
            writeVarint(((long) field.tag << 3) | 1);
            out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble((Double) value).array());
        } else if (value instanceof Float) {
            writeVarint(((long) field.tag << 3) | 5);
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat((Float) value).array());
        } else if (objectHandlers.get(value.getClass()) != null) {
            // The nested model is written into its own buffer through a new context sharing the
            // handlers, then emitted as wire type 2 with its length.
            ByteArrayOutputStream nested = new ByteArrayOutputStream();
            ((ObjectEncoder) objectHandlers.get(value.getClass()))
                    .encode(value, new EncoderContext(nested, objectHandlers, valueHandlers, fallback));
            writeBytes(field, nested.toByteArray());
        } else if (valueHandlers.get(value.getClass()) != null) {
            ((BaseEncoder) valueHandlers.get(value.getClass())).encode(value, this);
        } else {
            // Any other class goes to the fallback with this context, so the fallback writes at
            // the current position.
            fallback.encode(value, this);
        }
        return this;
    }

    private void writeBytes(FieldSpec field, byte[] bytes) {
        writeVarint(((long) field.tag << 3) | 2);
        writeVarint(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private void writeVarint(long value) {
        // Seven bits per byte, low bits first, with the high bit meaning more follow. The unsigned
        // shift ends the loop for negative values after ten bytes.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
