// Stand-in for the Flutter engine's FlutterEngine (the engine is a host and is not rebuilt): it carries
// what the app's native side and the UI's side (the start's example and the tests) exchange.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.plugin.platform.PlatformViewsController;

import java.util.function.Consumer;

import unnamed.EngineMessenger;
import unnamed.PluginDispatcher;

/**
 * Stand-in for the Flutter engine host (a plain stand-in, not a rebuilt engine): it joins the
 * native bridge (FlutterJNI), the native messenger, the accessibility channel and the platform
 * views. Its ui field is the UI's side that the start, the examples and the tests drive.
 */
public final class FlutterEngine {
    /** Called with each new engine before any native channel is registered on it. */
    public static volatile Consumer<FlutterEngine> onCreate;

    public final FlutterJNI flutterJNI;
    public final EngineMessenger messenger;
    public final DartEndpoint ui;
    /** The "flutter/accessibility" channel (PluginDispatcher kind 1). */
    public final PluginDispatcher accessibilityChannel;
    public final PlatformViewsController platformViews;

    public FlutterEngine(Context context) {
        flutterJNI = new FlutterJNI();
        ui = flutterJNI.ui;
        messenger = new EngineMessenger(flutterJNI);
        accessibilityChannel = new PluginDispatcher(messenger, flutterJNI);
        platformViews = new PlatformViewsController(context, messenger);
        Consumer<FlutterEngine> hook = onCreate;
        if (hook != null) hook.accept(this);
    }

    /** Disposes the platform views and stops delivering messages to the native side. */
    public void destroy() {
        // Flutter's destroy also detaches FlutterJNI from the native engine and releases it; this
        // stub only disposes the platform views and clears the two handlers.
        platformViews.disposeAll();
        flutterJNI.setPlatformMessageHandler(null);
        flutterJNI.setAccessibilityDelegate(null);
    }
}
