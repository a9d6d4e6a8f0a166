/*
 * Extends the standard message codec with the two VLC message classes. Writing emits a type byte
 * and then the object's field list through the standard list encoding. Reading maps the type byte
 * back to the class's fromList. The handlers use answer to turn each call into a one-element
 * success list or a three-element error list.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The VLC plugin's message codec: the standard codec plus its two message classes, each written as
 * its own type byte (128 create, 129 data source) and the list of its fields.
 */
public class VlcApiCodec extends MessageCodecs {
    public static final VlcApiCodec INSTANCE = new VlcApiCodec();

    /**
     * The cast wraps 128 to the signed byte -128; write emits its low eight bits, and the switch
     * compares the same byte values, so both directions agree.
     */
    private static final byte CREATE = (byte) 128;
    private static final byte DATA_SOURCE = (byte) 129;

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof VlcCreateArgs) {
            stream.write(CREATE);
            // The field list is not one of the VLC classes, so this recursive call falls through
            // to the standard encoding.
            writeValue(stream, ((VlcCreateArgs) value).toList());
        } else if (value instanceof DataSourceMessage) {
            stream.write(DATA_SOURCE);
            writeValue(stream, ((DataSourceMessage) value).toList());
        } else {
            super.writeValue(stream, value);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case CREATE:
                return VlcCreateArgs.fromList((List<Object>) readValue(buffer));
            case DATA_SOURCE:
                return DataSourceMessage.fromList((List<Object>) readValue(buffer));
            default:
                return super.readValueOfType(type, buffer);
        }
    }

    /** The codec reads small integers as Integer: the API takes every whole number as a Long. */
    static Long toLong(Object value) {
        // For example an Integer 5 read from the wire becomes 5L, while null stays null for
        // optional fields.
        return value == null ? null : ((Number) value).longValue();
    }

    /** A success reply: the value alone in a list. */
    static ArrayList<Object> wrap(Object value) {
        ArrayList<Object> reply = new ArrayList<>();
        reply.add(value);
        return reply;
    }

    /** Answers a pigeon call: [result] from call, or the error reply for what it threw. */
    static void answer(PrimaryEngine reply, java.util.function.Supplier<Object> call) {
        Object result;
        try {
            // Throwable is caught so that any failure, including a bad cast of the arguments,
            // still yields exactly one reply.
            result = wrap(call.get());
        } catch (Throwable error) {
            result = wrapError(error);
        }
        reply.reply(result);
    }

    /** An error reply: code, message and details, the form LegacyVlc reads back. */
    static ArrayList<Object> wrapError(Throwable error) {
        ArrayList<Object> reply = new ArrayList<>();
        reply.add(error.toString());
        reply.add(error.getClass().getSimpleName());
        reply.add("Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error));
        return reply;
    }
}
