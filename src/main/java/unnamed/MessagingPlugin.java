/*
 * Registers a method channel handler that answers only the background isolate start call. That
 * call's two callback handles are saved in preferences before the background service is asked to
 * start its isolate. register must run first: it keeps the application context in KotlinChecks for
 * background work and publishes the channel once its handler is set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.util.Map;

/**
 * The push messaging plugin's native side. register installs the method channel
 * "plugins.flutter.io/firebase_messaging": "Messaging#startBackgroundIsolate" {pluginCallbackHandle,
 * userCallbackHandle} keeps both handles and starts the background isolate, whose channel
 * "plugins.flutter.io/firebase_messaging_background" then receives "MessagingBackground#onMessage"
 * {userCallbackHandle, message} for each message that comes while the app is in the background.
 * Messages that come while it is in front go to this channel as "Messaging#onMessage" (message).
 */
public final class MessagingPlugin implements MethodCallHandler {
    public static final String CHANNEL = "plugins.flutter.io/firebase_messaging";
    /** The plugin's channel once registered. */
    public static volatile EventBridge channel;

    public final Context context;

    public MessagingPlugin(Context context) {
        this.context = context;
    }

    public static void register(Context context, BinaryMessenger messenger) {
        // The application context is kept rather than the given one, so a short-lived context such
        // as an activity is not held.
        Context application = context.getApplicationContext();
        KotlinChecks.applicationContext = application;
        EventBridge bridge = new EventBridge(messenger, CHANNEL);
        bridge.setHandler(new MessagingPlugin(application));
        // Published only after its handler is installed, so a reader of channel does not get one
        // without a handler.
        channel = bridge;
    }

    /** Where the callback handles are kept: "callback_handle" and "user_callback_handle". */
    public static SharedPreferences callbackPreferences(Context context) {
        return context.getSharedPreferences("io.flutter.firebase.messaging.callback", Context.MODE_PRIVATE);
    }

    @Override
    public void onMethodCall(MethodCall call, BridgeCallback result) {
        if (!"Messaging#startBackgroundIsolate".equals(call.method)) {
            result.notImplemented();
            return;
        }
        Map arguments = (Map) call.arguments;
        Object pluginHandle = arguments.get("pluginCallbackHandle");
        Object userHandle = arguments.get("userCallbackHandle");
        // Both handles must be numbers; an Integer or a Long is accepted, and either is stored as
        // a long.
        if (!(pluginHandle instanceof Number) || !(userHandle instanceof Number)) {
            result.error(null, "error", "Supply a valid pluginCallbackHandle and userCallbackHandle.");
            return;
        }
        // apply saves asynchronously, but the in-memory preferences already hold the handles when
        // the isolate starts.
        callbackPreferences(context).edit()
                .putLong("callback_handle", ((Number) pluginHandle).longValue())
                .putLong("user_callback_handle", ((Number) userHandle).longValue())
                .apply();
        // A false answer fails the call even though the handles are already saved.
        if (FlutterFirebaseMessagingBackgroundService.startBackgroundIsolate(context)) {
            result.success(null);
        } else {
            result.error(null, "error", "Failed to find registered callback");
        }
    }
}
