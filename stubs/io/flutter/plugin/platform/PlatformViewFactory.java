// Stand-in for the Flutter engine's PlatformViewFactory (the engine is a host and is not rebuilt): it carries
// what the app's native side and the UI's side (the start's example and the tests) exchange.
package io.flutter.plugin.platform;

import android.content.Context;


/** Part of the Flutter engine stand-in: builds the native view of one platform view type. */
public interface PlatformViewFactory {
    /**
     * The args arrive as the channel gave them; Flutter's PlatformViewFactory is an abstract class
     * whose codec decodes them first.
     */
    PlatformView create(Context context, int viewId, Object args);
}
