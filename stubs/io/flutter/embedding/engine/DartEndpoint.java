// Stand-in for the Flutter engine's DartEndpoint (the engine is a host and is not rebuilt): it carries
// what the app's native side and the UI's side (the start's example and the tests) exchange.
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

import unnamed.BinaryMessenger;
import unnamed.BinaryReply;
import unnamed.ByteMessageHandler;
import unnamed.EventBridge;
import unnamed.MessageCodecs;
import unnamed.MethodCall;
import unnamed.MethodCallHandler;
import unnamed.StandardMethodCodec;
import unnamed.ValueException;

/**
 * Part of the Flutter engine stand-in: the UI's (Dart's) side of one engine, played by the start,
 * the examples and the tests in place of the Dart UI, which is not in this project. It is a
 * BinaryMessenger like the native one, so EventBridge and MessageChannel work on it too. What it
 * sends reaches the native handlers on the main looper; what the native side sends it is handed to
 * its handlers at once on the sending thread, and their replies go back on the main looper.
 */
public final class DartEndpoint implements BinaryMessenger {
    /** The UI's top-level functions that a callback handle can start, by name. */
    public static final Map<String, Consumer<DartEndpoint>> entrypoints = new ConcurrentHashMap<>();

    /** The native side's answer to one message from the UI; done once it has come. */
    public static final class Reply {
        private final CountDownLatch latch = new CountDownLatch(1);
        private final Function<ByteBuffer, Object> decoder;
        private final BinaryReply rawCallback;
        /** The decoded reply: the message, or the method call's success value. */
        public volatile Object value;
        /** A method call's error envelope; errorCode stays null on success. */
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile Object errorDetails;
        /** True when the reply was empty: no handler, or the method is not implemented. */
        public volatile boolean notImplemented;

        Reply(Function<ByteBuffer, Object> decoder, BinaryReply rawCallback) {
            this.decoder = decoder;
            this.rawCallback = rawCallback;
        }

        void complete(ByteBuffer reply) {
            try {
                if (rawCallback != null) rawCallback.reply(reply == null ? null : reply.duplicate());
                if (reply == null) notImplemented = true;
                else if (decoder != null) value = decoder.apply(reply.duplicate());
            } catch (ValueException error) {
                errorCode = error.tag;
                errorMessage = error.getMessage();
                errorDetails = error.value;
            } finally {
                latch.countDown();
            }
        }

        public boolean isDone() {
            return latch.getCount() == 0;
        }

        /**
         * Waits for the reply, running idle (for instance the test's main-looper idle) between short
         * waits, and returns the decoded value; throws IllegalStateException after timeoutMs.
         */
        public Object await(long timeoutMs, Runnable idle) {
            long end = System.currentTimeMillis() + timeoutMs;
            try {
                while (!isDone()) {
                    if (idle != null) idle.run();
                    if (latch.await(5, TimeUnit.MILLISECONDS)) break;
                    if (System.currentTimeMillis() > end) throw new IllegalStateException("no reply within " + timeoutMs + " ms");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            return value;
        }
    }

    /** The semantics actions the native side asked for, each {nodeId, SemanticsActionType, args}. */
    public final List<Object[]> semanticsActions = new CopyOnWriteArrayList<>();
    private final FlutterJNI jni;
    private final Map<String, ByteMessageHandler> handlers = new ConcurrentHashMap<>();
    private final Map<Integer, Reply> pending = new ConcurrentHashMap<>();
    private final AtomicInteger nextReplyId = new AtomicInteger(1);

    DartEndpoint(FlutterJNI jni) {
        this.jni = jni;
    }

    /** Sends a message-channel message encoded with the standard message codec. */
    public Reply sendMessage(String channel, Object message) {
        return sendMessage(channel, message, MessageCodecs.STANDARD);
    }

    /** Sends a message-channel message (a pigeon call's argument list, say) with codec. */
    public Reply sendMessage(String channel, Object message, MessageCodecs codec) {
        return send(channel, codec.encodeMessage(message), codec::decodeMessage, null);
    }

    /** Calls a method on a native method channel; the reply holds its value or error. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        StandardMethodCodec codec = StandardMethodCodec.DEFAULT;
        return send(channel, codec.encodeMethodCall(new MethodCall(arguments, method)), codec::decodeEnvelope, null);
    }

    private Reply send(String channel, ByteBuffer message, Function<ByteBuffer, Object> decoder, BinaryReply rawCallback) {
        Reply reply = new Reply(decoder, rawCallback);
        int replyId = nextReplyId.getAndIncrement();
        pending.put(replyId, reply);
        jni.handlePlatformMessage(channel, FlutterJNI.copy(message, message == null ? 0 : message.position()), replyId);
        return reply;
    }

    /** Answers the native side's method calls on channel (null removes the handler). */
    public void setMethodHandler(String channel, MethodCallHandler handler) {
        new EventBridge(this, channel).setHandler(handler);
    }

    @Override
    public void setMessageHandler(String channel, ByteMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** UI to native as a BinaryMessenger: callback, when given, gets the raw reply (null if empty). */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        send(channel, message, null, callback);
    }

    /**
     * A semantics update: the page's nodes are now these labels by node id (an update replaces the
     * page's nodes). The accessibility bridge gets it on the main looper.
     */
    public void updateSemantics(Map<Integer, String> labels) {
        jni.updateSemantics(labels);
    }

    void runEntrypoint(String name) {
        Consumer<DartEndpoint> entrypoint = name == null ? null : entrypoints.get(name);
        if (entrypoint != null) entrypoint.accept(this);
    }

    void receive(String channel, ByteBuffer message, int replyId) {
        BinaryReply reply = answer -> {
            if (replyId != 0) jni.handlePlatformMessageResponse(replyId, FlutterJNI.copy(answer, answer == null ? 0 : answer.position()));
        };
        ByteMessageHandler handler = handlers.get(channel);
        if (handler == null) reply.reply(null);
        else handler.onMessage(message, reply);
    }

    void complete(int replyId, ByteBuffer reply) {
        Reply waiting = pending.remove(replyId);
        if (waiting != null) waiting.complete(reply);
    }
}
