// Stand-in for the Flutter engine's FlutterJNI (the engine is a host and is not rebuilt): it carries
// what the app's native side and the UI's side (the start's example and the tests) exchange.
package io.flutter.embedding.engine;

import android.os.Handler;
import android.os.Looper;

import io.flutter.view.AccessibilityBridge;
import io.flutter.view.FlutterCallbackInformation;

import java.nio.ByteBuffer;
import java.util.Map;

import unnamed.SemanticsActionType;

/**
 * Stand-in for the Flutter engine's native bridge (libflutter can't load on the JVM; this is not a
 * rebuilt engine). It carries platform messages between the native handlers (the app's
 * EngineMessenger) and the UI's side, DartEndpoint, which the start, the examples and the tests
 * drive in place of the Dart UI. A message is copied from bytes [0, position) and handed over at
 * position 0. What the UI sends, its replies and its semantics updates reach the native side on
 * the main looper, as the engine's platform thread delivers them.
 */
public class FlutterJNI {
    /** The native side's receiver of the UI's messages and of the UI's replies to its own. */
    public interface PlatformMessageHandler {
        void handleMessageFromDart(String channel, ByteBuffer message, int replyId);

        void handlePlatformMessageResponse(int replyId, ByteBuffer reply);
    }

    /** The UI's side of this engine. */
    public final DartEndpoint ui = new DartEndpoint(this);
    private final Handler platformThread = new Handler(Looper.getMainLooper());
    private volatile PlatformMessageHandler platformMessageHandler;
    private volatile AccessibilityBridge accessibilityDelegate;

    public void setPlatformMessageHandler(PlatformMessageHandler handler) {
        platformMessageHandler = handler;
    }

    public void setAccessibilityDelegate(AccessibilityBridge delegate) {
        accessibilityDelegate = delegate;
    }

    /** Native to UI: a message without content. */
    public void dispatchEmptyPlatformMessage(String channel, int replyId) {
        ui.receive(channel, null, replyId);
    }

    /** Native to UI: the bytes [0, position) of message. */
    public void dispatchPlatformMessage(String channel, ByteBuffer message, int position, int replyId) {
        // Flutter's FlutterJNI insists on the main thread and an attached native engine here; this
        // stub takes any thread and hands the copy straight to the UI side.
        ui.receive(channel, copy(message, position), replyId);
    }

    /** Native answers the UI's message replyId. */
    public void invokePlatformMessageResponseCallback(int replyId, ByteBuffer message, int position) {
        ui.complete(replyId, copy(message, position));
    }

    public void invokePlatformMessageEmptyResponseCallback(int replyId) {
        ui.complete(replyId, null);
    }

    public void dispatchSemanticsAction(int nodeId, SemanticsActionType action) {
        dispatchSemanticsAction(nodeId, action, null);
    }

    /** Native asks the UI to perform an action on one of its semantics nodes. */
    public void dispatchSemanticsAction(int nodeId, SemanticsActionType action, Object args) {
        // Flutter encodes args and passes the action to the native engine; this stub only records
        // it in the UI side's list.
        ui.semanticsActions.add(new Object[]{nodeId, action, args});
    }

    /** Runs the UI's entry point that a callback handle names (a background isolate's start). */
    public void runCallback(FlutterCallbackInformation callback) {
        ui.runEntrypoint(callback.callbackName);
    }

    void handlePlatformMessage(String channel, ByteBuffer message, int replyId) {
        platformThread.post(() -> {
            PlatformMessageHandler handler = platformMessageHandler;
            if (handler != null) {
                handler.handleMessageFromDart(channel, message, replyId);
            } else if (replyId != 0) {
                ui.complete(replyId, null);
            }
        });
    }

    void handlePlatformMessageResponse(int replyId, ByteBuffer reply) {
        platformThread.post(() -> {
            PlatformMessageHandler handler = platformMessageHandler;
            if (handler != null) handler.handlePlatformMessageResponse(replyId, reply);
        });
    }

    void updateSemantics(Map<Integer, String> labels) {
        platformThread.post(() -> {
            AccessibilityBridge delegate = accessibilityDelegate;
            if (delegate != null) delegate.updateSemantics(labels);
        });
    }

    /** The bytes [0, position) of message in a new direct buffer at position 0; null stays null. */
    static ByteBuffer copy(ByteBuffer message, int position) {
        if (message == null) return null;
        ByteBuffer copy = ByteBuffer.allocateDirect(position);
        for (int i = 0; i < position; i++) copy.put(message.get(i));
        copy.position(0);
        return copy;
    }
}
