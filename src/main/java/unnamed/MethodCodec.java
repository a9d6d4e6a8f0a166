/*
 * Encodes calls and both kinds of result envelope, and decodes calls and envelopes, so the two
 * sides of a channel can exchange them as bytes.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Turns method calls and their result envelopes into bytes and back. */
public interface MethodCodec {
    MethodCall decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeMethodCall(MethodCall call);

    ByteBuffer encodeSuccessEnvelope(Object result);

    /**
     * Unlike the other encoders, this one declares IOException, so callers must handle it.
     */
    ByteBuffer encodeErrorEnvelope(String message, String stacktrace) throws IOException;

    /** An error envelope of code, message and details. */
    ByteBuffer encodeErrorEnvelopeWithStacktrace(Object details, String code, String message);

    /** The success value; an error envelope is thrown as ValueException. */
    Object decodeEnvelope(ByteBuffer envelope);
}
