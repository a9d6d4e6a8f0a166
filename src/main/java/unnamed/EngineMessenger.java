/*
 * Routes platform messages both ways over one FlutterJNI. Outgoing sends register an optional
 * reply callback under a fresh id, which handlePlatformMessageResponse later removes and calls.
 * Incoming messages go to the handler registered for their channel, together with a reply that can
 * be used once. The constructor registers this object with the engine, and both maps are
 * concurrent maps, so registration and dispatch need no extra locking.
 */
package unnamed;

import android.util.Log;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.view.FlutterCallbackInformation;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine's messenger on the native side: the native handlers by channel name, messages to the
 * UI through the engine's bridge with their replies matched by id, and the start of the UI's
 * callbacks (a background isolate's entry point).
 */
public final class EngineMessenger implements BinaryMessenger, FlutterJNI.PlatformMessageHandler {
    public final FlutterJNI flutterJNI;
    private final Map<String, ByteMessageHandler> handlers = new ConcurrentHashMap<>();
    private final Map<Integer, BinaryReply> pendingReplies = new ConcurrentHashMap<>();
    private final AtomicInteger nextReplyId = new AtomicInteger(1);

    public EngineMessenger(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
        flutterJNI.setPlatformMessageHandler(this);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        // Id 0 tells the engine that no reply is wanted; counted ids start at 1, so they never
        // collide with it.
        int replyId = 0;
        if (callback != null) {
            replyId = nextReplyId.getAndIncrement();
            pendingReplies.put(replyId, callback);
        }
        // A null message is sent as an empty one. Otherwise the buffer's position is passed as the
        // length, so the sender leaves the position after the last byte.
        if (message == null) flutterJNI.dispatchEmptyPlatformMessage(channel, replyId);
        else flutterJNI.dispatchPlatformMessage(channel, message, message.position(), replyId);
    }

    @Override
    public void setMessageHandler(String channel, ByteMessageHandler handler) {
        // A null handler unregisters the channel, so later messages on it get an empty reply.
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Starts the UI's function that a DartCallback (PluginDispatcher kind 7) names. */
    public void executeDartCallback(PluginDispatcher dartCallback) {
        flutterJNI.runCallback((FlutterCallbackInformation) dartCallback.third);
    }

    @Override
    public void handleMessageFromDart(String channel, ByteBuffer message, int replyId) {
        ByteMessageHandler handler = handlers.get(channel);
        AtomicBoolean done = new AtomicBoolean(false);
        // The flag lets each incoming message be answered once; a second reply throws
        // IllegalStateException.
        BinaryReply reply = answer -> {
            if (done.getAndSet(true)) throw new IllegalStateException("Reply already submitted");
            if (answer == null) flutterJNI.invokePlatformMessageEmptyResponseCallback(replyId);
            else flutterJNI.invokePlatformMessageResponseCallback(replyId, answer, answer.position());
        };
        // With no handler the sender still gets an empty reply, so its wait ends.
        if (handler == null) {
            reply.reply(null);
            return;
        }
        try {
            handler.onMessage(message, reply);
        } catch (RuntimeException e) {
            // A handler that throws is logged and, if it has not answered yet, answered empty so
            // the sender is not left waiting.
            Log.e("DartMessenger", "Uncaught exception in binary message listener", e);
            if (!done.get()) reply.reply(null);
        }
    }

    @Override
    public void handlePlatformMessageResponse(int replyId, ByteBuffer reply) {
        BinaryReply callback = pendingReplies.remove(replyId);
        // An id with no pending callback, such as one already answered, is ignored.
        if (callback == null) return;
        try {
            callback.reply(reply);
        } catch (RuntimeException e) {
            // Exceptions from reply callbacks are logged, not passed back into the engine.
            Log.e("DartMessenger", "Uncaught exception in binary message reply handler", e);
        }
    }
}
