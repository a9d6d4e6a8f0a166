/*
 * The constructor wires each helper to this view and the engine. Text input gets the engine's
 * messenger, accessibility gets its accessibility channel, the keyboard manager gets this view as
 * its delegate, and the engine's platform views attach here. Keys the manager declines fall back
 * to normal view dispatch.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.editing.TextInputPlugin;
import io.flutter.view.AccessibilityBridge;

/**
 * The view that shows the UI: key events go through the keyboard manager (PluginDispatcher kind
 * 23) to the UI's key responders, text input through the text input plugin, and it holds the
 * platform views and the root of the accessibility bridge.
 */
public final class FlutterHostView extends FrameLayout implements KeyboardViewDelegate {
    public final FlutterEngine engine;
    public final TextInputPlugin textInputPlugin;
    public final PluginDispatcher keyboardManager;
    public final AccessibilityBridge accessibilityBridge;

    public FlutterHostView(Context context, FlutterEngine engine) {
        super(context);
        this.engine = engine;
        // Focusable, including in touch mode, so the view can receive key events and the IME.
        setFocusable(true);
        setFocusableInTouchMode(true);
        textInputPlugin = new TextInputPlugin(this, engine.messenger);
        keyboardManager = new PluginDispatcher(this);
        accessibilityBridge = new AccessibilityBridge(this, engine.accessibilityChannel, engine.flutterJNI);
        engine.platformViews.attach(this);
    }

    @Override
    public BinaryMessenger getBinaryMessenger() {
        return engine.messenger;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The keyboard manager sees every key first. Only an event it leaves unhandled continues
        // to FrameLayout's dispatch.
        return keyboardManager.handleEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // A negative clientId means no field is being edited, so the view reports that it is not a
        // text editor.
        return textInputPlugin.clientId >= 0;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return textInputPlugin.createInputConnection(this, outAttrs);
    }
}
