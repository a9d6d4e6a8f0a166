/*
 * Ties one channel name and codec to a BinaryMessenger. Incoming bytes are decoded into a
 * MethodCall and passed to the handler together with a MethodResult that encodes its reply.
 * Outgoing calls are encoded, and the envelope that comes back is decoded for the callback. Both
 * directions use the same name and codec.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * A method channel: calls from the UI go to its handler, and invokeMethod calls the UI, whose
 * envelope comes back to the callback.
 */
public final class EventBridge {
    public final BinaryMessenger messenger;
    public final String name;
    public final MethodCodec codec;

    public EventBridge(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.DEFAULT);
    }

    public EventBridge(BinaryMessenger messenger, String name, MethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Installs the handler for calls from the UI; null removes it. */
    public void setHandler(MethodCallHandler handler) {
        // A null handler clears the messenger's registration for this name instead of installing a
        // wrapper.
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            try {
                handler.onMethodCall(call, new MethodResult(reply, 0, codec));
            } catch (RuntimeException e) {
                // A handler that throws still answers. The exception becomes an error envelope
                // with code "error", its message and its stack trace, so the caller gets a reply.
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                reply.reply(codec.encodeErrorEnvelopeWithStacktrace(Log.getStackTraceString(e), "error", e.getMessage()));
            }
        });
    }

    /** Calls a method on the UI side; a missing handler there answers notImplemented. */
    public void invokeMethod(String method, Object arguments, BridgeCallback callback) {
        ByteBuffer message = codec.encodeMethodCall(new MethodCall(arguments, method));
        // Without a callback, no reply handler is passed, so nothing here decodes the answer.
        messenger.send(name, message, callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            try {
                callback.success(codec.decodeEnvelope(reply));
            } catch (ValueException error) {
                // An error envelope surfaces as ValueException, and its fields go to
                // callback.error instead of success.
                callback.error(error.value, error.tag, error.getMessage());
            }
        });
    }
}
