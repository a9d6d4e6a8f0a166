// Stand-in for the Flutter engine's PlatformView (the engine is a host and is not rebuilt): it carries
// what the app's native side and the UI's side (the start's example and the tests) exchange.
package io.flutter.plugin.platform;

import android.view.View;

/** A native view shown inside the UI (a platform view): its view, and dispose when the UI drops it. */
public interface PlatformView {
    View getView();

    void dispose();
}
