/*
 * Each start builds a fresh engine with its own native bridge and messenger and links the executor
 * both ways: it handles the channel and holds the channel and the engine. Only then is the
 * callback run, so the channel is already listening when the entry point starts. When the handle
 * is unknown, nothing is created.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.view.FlutterCallbackInformation;

/**
 * The engine of the UI's background isolate for push messages: its own engine bridge and native
 * messenger, on which the background channel "plugins.flutter.io/firebase_messaging_background"
 * runs. start hands the channel to the background executor (PluginDispatcher, `second` the
 * channel, `third` this engine) and runs the UI's entry point that the callback handle names,
 * through a DartCallback (PluginDispatcher kind 7).
 */
public final class BackgroundEngine {
    public static final String CHANNEL = "plugins.flutter.io/firebase_messaging_background";

    public final FlutterJNI flutterJNI = new FlutterJNI();
    public final EngineMessenger messenger = new EngineMessenger(flutterJNI);

    /** False when no UI function is registered under the handle. */
    public static boolean start(Context context, PluginDispatcher executor, long callbackHandle) {
        // An unknown handle yields null.
        FlutterCallbackInformation callback = FlutterCallbackInformation.lookupCallbackInformation(callbackHandle);
        if (callback == null) {
            Log.e("FLTFireBGExecutor", "Failed to find registered callback");
            return false;
        }
        BackgroundEngine engine = new BackgroundEngine();
        EventBridge channel = new EventBridge(engine.messenger, CHANNEL);
        channel.setHandler(executor);
        executor.second = channel;
        executor.third = engine;
        // The asset folder name is fixed here; it is not read from the app's metadata.
        PluginDispatcher dartCallback = new PluginDispatcher(context.getAssets(), "flutter_assets", callback, 7);
        Log.i("FLTFireBGExecutor", "Starting background isolate: " + dartCallback);
        engine.messenger.executeDartCallback(dartCallback);
        return true;
    }
}
