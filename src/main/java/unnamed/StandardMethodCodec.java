/*
 * Turns method calls and their replies into byte buffers and back, using valueCodec for each
 * value. A call is the method name followed by its arguments. A reply starts with a tag byte: 0
 * for success, followed by the result, or 1 for error, followed by code, message and details. The
 * decoders set native byte order first and treat leftover bytes or wrong value types as
 * corruption, which is reported through ErrorReporter and answered with null. The encoders write
 * into a ByteStream and copy exactly its used size into a new direct buffer.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StandardMethodCodec implements MethodCodec {
    /**
     * Shared instance built on MessageCodecs.STANDARD.
     */
    public static final StandardMethodCodec DEFAULT = new StandardMethodCodec(MessageCodecs.STANDARD);
    public final MessageCodecs valueCodec;

    public StandardMethodCodec(MessageCodecs messageCodec) {
        this.valueCodec = messageCodec;
    }

    @Override
    public final MethodCall decodeMethodCall(ByteBuffer byteBuffer) {
        // Sets native order on the caller's buffer before any read, and the buffer keeps that
        // order afterwards.
        byteBuffer.order(ByteOrder.nativeOrder());
        Object method = this.valueCodec.readValue(byteBuffer);
        Object arguments = this.valueCodec.readValue(byteBuffer);
        if (method instanceof String) {
            // A call is valid only when the name is a String and the two values used up the whole
            // buffer.
            if (!byteBuffer.hasRemaining()) {
                return new MethodCall(arguments, (String) method);
            }
        }
        ErrorReporter.report("Method call corrupted");
        return null;
    }

    @Override
    public final ByteBuffer encodeMethodCall(MethodCall methodCall) {
        ByteStream byteStream = new ByteStream();
        this.valueCodec.writeValue(byteStream, methodCall.method);
        this.valueCodec.writeValue(byteStream, methodCall.arguments);
        // Copies exactly size() bytes from the stream's buffer into a direct buffer of that size.
        ByteBuffer encoded = ByteBuffer.allocateDirect(byteStream.size());
        encoded.put(byteStream.buffer(), 0, byteStream.size());
        return encoded;
    }

    @Override
    public final ByteBuffer encodeSuccessEnvelope(Object result) {
        // The try lets checked exceptions from writing escape through sneakyThrow without being
        // declared.
        try {
            ByteStream byteStream = new ByteStream();
            byteStream.write(0);
            this.valueCodec.writeValue(byteStream, result);
            ByteBuffer encoded = ByteBuffer.allocateDirect(byteStream.size());
            encoded.put(byteStream.buffer(), 0, byteStream.size());
            return encoded;
        } catch (Throwable throwable) {
            throw StandardMethodCodec.<RuntimeException>sneakyThrow(throwable);
        }
    }

    @Override
    public final ByteBuffer encodeErrorEnvelope(String message, String stacktrace) throws IOException {
        ByteStream byteStream = new ByteStream();
        byteStream.write(1);
        this.valueCodec.writeValue(byteStream, "error");
        this.valueCodec.writeValue(byteStream, message);
        // The details slot is written as null, and the stack trace follows it as a fourth value.
        this.valueCodec.writeValue(byteStream, null);
        this.valueCodec.writeValue(byteStream, stacktrace);
        ByteBuffer encoded = ByteBuffer.allocateDirect(byteStream.size());
        encoded.put(byteStream.buffer(), 0, byteStream.size());
        return encoded;
    }

    @Override
    public final ByteBuffer encodeErrorEnvelopeWithStacktrace(Object details, String code, String message) {
        try {
            ByteStream byteStream = new ByteStream();
            byteStream.write(1);
            this.valueCodec.writeValue(byteStream, code);
            this.valueCodec.writeValue(byteStream, message);
            // A Throwable in details is sent as its stack trace string; any other details value is
            // written as is.
            if (details instanceof Throwable) {
                this.valueCodec.writeValue(byteStream, Log.getStackTraceString((Throwable) details));
            } else {
                this.valueCodec.writeValue(byteStream, details);
            }
            ByteBuffer encoded = ByteBuffer.allocateDirect(byteStream.size());
            encoded.put(byteStream.buffer(), 0, byteStream.size());
            return encoded;
        } catch (Throwable throwable) {
            throw StandardMethodCodec.<RuntimeException>sneakyThrow(throwable);
        }
    }

    @Override
    public final Object decodeEnvelope(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.nativeOrder());
        // The first byte picks the envelope kind; any tag other than 0 or 1 is reported as
        // corruption.
        switch (byteBuffer.get()) {
            case 0:
                Object result = this.valueCodec.readValue(byteBuffer);
                if (!byteBuffer.hasRemaining()) {
                    return result;
                }
                // Trailing data after a success value: read the rest as an error envelope
            case 1:
                Object code = this.valueCodec.readValue(byteBuffer);
                Object message = this.valueCodec.readValue(byteBuffer);
                Object details = this.valueCodec.readValue(byteBuffer);
                // An error is raised only when code is a String, message is null or a String, and
                // no bytes remain; ValueException carries the decoded details, code and message.
                if (code instanceof String) {
                    if (message != null) {
                        if (!(message instanceof String)) {
                            break;
                        }
                    }
                    if (!byteBuffer.hasRemaining()) {
                        throw new ValueException(details, (String) code, (String) message);
                    }
                }
                break;
            default:
                ErrorReporter.report("Envelope corrupted");
                return null;
        }
        ErrorReporter.report("Envelope corrupted");
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
