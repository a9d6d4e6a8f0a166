package unnamed;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec DEFAULT = new StandardMethodCodec(MessageCodecs.STANDARD);
    public final MessageCodecs valueCodec;

    public StandardMethodCodec(MessageCodecs messageCodec) {
        this.valueCodec = messageCodec;
    }

    @Override
    public final MethodCall decodeMethodCall(ByteBuffer byteBuffer) {
        // Values are read in native byte order. The name must be a String and the arguments must
        // consume the rest of the buffer; otherwise the call is reported as corrupted and null is
        // returned.
        byteBuffer.order(ByteOrder.nativeOrder());
        Object e = this.valueCodec.readValue(byteBuffer);
        Object e2 = this.valueCodec.readValue(byteBuffer);
        if (e instanceof String) {
            if (!byteBuffer.hasRemaining()) {
                return new MethodCall(e2, (String) e);
            }
        }
        ErrorReporter.report("Method call corrupted");
        return null;
    }

    @Override
    public final ByteBuffer encodeMethodCall(MethodCall methodCall) {
        ByteStream byteStream = new ByteStream();
        // Name comes first, then arguments; decodeMethodCall reads them in this order.
        this.valueCodec.writeValue(byteStream, methodCall.method);
        this.valueCodec.writeValue(byteStream, methodCall.arguments);
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(byteStream.size());
        allocateDirect.put(byteStream.buffer(), 0, byteStream.size());
        return allocateDirect;
    }

    @Override
    public final ByteBuffer encodeSuccessEnvelope(Object obj) {
        try {
            ByteStream byteStream = new ByteStream();
            // Tag byte 0 marks success; decodeEnvelope switches on it.
            byteStream.write(0);
            this.valueCodec.writeValue(byteStream, obj);
            ByteBuffer allocateDirect = ByteBuffer.allocateDirect(byteStream.size());
            allocateDirect.put(byteStream.buffer(), 0, byteStream.size());
            return allocateDirect;
        } catch (Throwable th) {
            throw StandardMethodCodec.<RuntimeException>sneakyThrow(th);
        }
    }

    @Override
    public final ByteBuffer encodeErrorEnvelope(String str, String str2) throws IOException {
        ByteStream byteStream = new ByteStream();
        // Tag 1 marks an error, followed here by four values.
        byteStream.write(1);
        this.valueCodec.writeValue(byteStream, "error");
        this.valueCodec.writeValue(byteStream, str);
        this.valueCodec.writeValue(byteStream, null);
        this.valueCodec.writeValue(byteStream, str2);
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(byteStream.size());
        allocateDirect.put(byteStream.buffer(), 0, byteStream.size());
        return allocateDirect;
    }

    @Override
    public final ByteBuffer encodeErrorEnvelopeWithStacktrace(Object obj, String str, String str2) {
        try {
            ByteStream byteStream = new ByteStream();
            // Tag 1 is followed by code, message and details. A Throwable is sent as its stack
            // trace text.
            byteStream.write(1);
            this.valueCodec.writeValue(byteStream, str);
            this.valueCodec.writeValue(byteStream, str2);
            if (obj instanceof Throwable) {
                this.valueCodec.writeValue(byteStream, Log.getStackTraceString((Throwable) obj));
            } else {
                this.valueCodec.writeValue(byteStream, obj);
            }
            ByteBuffer allocateDirect = ByteBuffer.allocateDirect(byteStream.size());
            allocateDirect.put(byteStream.buffer(), 0, byteStream.size());
            return allocateDirect;
        } catch (Throwable th) {
            throw StandardMethodCodec.<RuntimeException>sneakyThrow(th);
        }
    }

    @Override
    public final Object decodeEnvelope(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.nativeOrder());
        // Unknown tags are reported as corrupted and yield null.
        switch (byteBuffer.get()) {
            case 0:
                Object e = this.valueCodec.readValue(byteBuffer);
                if (!byteBuffer.hasRemaining()) {
                    return e;
                }
                // Trailing data after a success value: read the rest as an error envelope
            case 1:
                Object e2 = this.valueCodec.readValue(byteBuffer);
                Object e3 = this.valueCodec.readValue(byteBuffer);
                Object e4 = this.valueCodec.readValue(byteBuffer);
                // An error needs a String code, a null or String message, and no trailing bytes.
                // It is then thrown as ValueException carrying the details; anything else is
                // reported as corrupted.
                if (e2 instanceof String) {
                    if (e3 != null) {
                        if (!(e3 instanceof String)) {
                            break;
                        }
                    }
                    if (!byteBuffer.hasRemaining()) {
                        throw new ValueException(e4, (String) e2, (String) e3);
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
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
