/*
 * Routes a handler's answer by kind: kind 99 goes to ActivationStorage static calls, and every
 * other kind is encoded with the codec and sent back as the binary reply. All three answer methods
 * share that split, and the fields are fixed at construction.
 */
package unnamed;

import com.veltavia.syrotec.ActivationStorage;

/**
 * The result handed to a method call handler. Kind 0 answers a call that came over a channel:
 * first is the binary reply and second the method codec. Kind 99 hands the answer to
 * ActivationStorage, first being its waiting holder.
 */
public final class MethodResult implements BridgeCallback {
    public final Object first;
    public final int kind;
    public final Object second;

    public MethodResult(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public void success(Object result) {
        switch (kind) {
            case 99:
                ActivationStorage.success(first, result);
                return;
            // Every kind other than 99 takes this path, so first and second must then be a
            // BinaryReply and a MethodCodec, or the casts throw.
            default:
                ((BinaryReply) first).reply(((MethodCodec) second).encodeSuccessEnvelope(result));
        }
    }

    @Override
    public void error(Object details, String code, String message) {
        switch (kind) {
            case 99:
                // Kind 99 drops details, code and message; ActivationStorage.failure receives only
                // the holder.
                ActivationStorage.failure(first);
                return;
            default:
                ((BinaryReply) first).reply(((MethodCodec) second).encodeErrorEnvelopeWithStacktrace(details, code, message));
        }
    }

    @Override
    public void notImplemented() {
        switch (kind) {
            case 99:
                ActivationStorage.failure(first);
                return;
            // A null reply is how the channel signals that no handler implements the method.
            default:
                ((BinaryReply) first).reply(null);
        }
    }
}
