/*
 * Sends stream events through the channel's messenger, encoded by the channel's codec, only while
 * this sink is the one held in the stream's AtomicReference. Once it is replaced or cleared, later
 * calls are dropped without effect. Sends carry no reply callback.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The sink an event channel hands its stream handler on "listen": while it is the channel's active
 * sink, each event goes to the UI as an envelope on the channel's name.
 */
public final class ChannelEventSink implements StreamSink {
    public final PluginDispatcher stream;

    /** stream is the kind-10 dispatcher: second the active sink, third the kind-11 channel. */
    public ChannelEventSink(PluginDispatcher stream) {
        this.stream = stream;
    }

    private boolean active() {
        // Compares by identity, not equality: a new sink from a later listen makes this one
        // inactive.
        return ((AtomicReference) stream.second).get() == this;
    }

    private void send(java.nio.ByteBuffer envelope) {
        PluginDispatcher channel = (PluginDispatcher) stream.third;
        ((BinaryMessenger) channel.first).send((String) channel.second, envelope, null);
    }

    @Override
    public void success(Object event) {
        if (!active()) return;
        // The kind-11 channel holds the messenger in first, the channel name in second and the
        // codec in third.
        send(((MethodCodec) ((PluginDispatcher) stream.third).third).encodeSuccessEnvelope(event));
    }

    @Override
    public void error(String code, String message, Object details) {
        if (!active()) return;
        // The codec takes details first, then code and message, unlike the sink's own parameter
        // order.
        send(((MethodCodec) ((PluginDispatcher) stream.third).third).encodeErrorEnvelopeWithStacktrace(details, code, message));
    }
}
