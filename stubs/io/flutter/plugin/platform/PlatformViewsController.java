// Stand-in for the Flutter engine's PlatformViewsController (the engine is a host and is not rebuilt): it carries
// what the app's native side and the UI's side (the start's example and the tests) exchange.
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import unnamed.BinaryMessenger;
import unnamed.BridgeCallback;
import unnamed.EventBridge;
import unnamed.MethodCall;

/**
 * Part of the Flutter engine stand-in: the platform views. The UI creates and disposes them on
 * the "flutter/platform_views" method channel ("create" {id, viewType, width?, height?, params?},
 * "dispose" {id}); each is built by the factory registered for its type and shown in the host
 * view, sized in logical pixels when a size is given, else filling the host.
 */
public final class PlatformViewsController {
    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    /** The live platform views by id. */
    public final Map<Integer, PlatformView> views = new HashMap<>();
    private ViewGroup host;

    public PlatformViewsController(Context context, BinaryMessenger messenger) {
        this.context = context;
        new EventBridge(messenger, "flutter/platform_views").setHandler(this::onMethodCall);
    }

    /**
     * A second factory for a type replaces the first here, whereas Flutter's
     * PlatformViewRegistry.registerViewFactory returns false and keeps the one already registered.
     */
    public void registerViewFactory(String viewType, PlatformViewFactory factory) {
        factories.put(viewType, factory);
    }

    /** The view the platform views are shown in. */
    public void attach(ViewGroup host) {
        this.host = host;
    }

    public void disposeAll() {
        for (Integer id : views.keySet().toArray(new Integer[0])) dispose(id);
    }

    private void dispose(int id) {
        PlatformView view = views.remove(id);
        if (view == null) return;
        View shown = view.getView();
        if (shown.getParent() instanceof ViewGroup) ((ViewGroup) shown.getParent()).removeView(shown);
        view.dispose();
    }

    private void onMethodCall(MethodCall call, BridgeCallback result) {
        Number id = (Number) call.argument("id");
        switch (call.method) {
            case "create": {
                String type = (String) call.argument("viewType");
                PlatformViewFactory factory = factories.get(type);
                if (factory == null || id == null) {
                    result.error(null, "error", "Trying to create a platform view of unregistered type: " + type);
                    return;
                }
                if (views.containsKey(id.intValue())) {
                    result.error(null, "error", "Trying to create an already created platform view, view id: " + id);
                    return;
                }
                // The params are passed on undecoded, whereas Flutter decodes the create params
                // with the factory's own codec before calling create.
                PlatformView view = factory.create(context, id.intValue(), call.argument("params"));
                views.put(id.intValue(), view);
                if (host != null) {
                    float density = context.getResources().getDisplayMetrics().density;
                    Number width = (Number) call.argument("width");
                    Number height = (Number) call.argument("height");
                    host.addView(view.getView(), new FrameLayout.LayoutParams(
                            width == null ? FrameLayout.LayoutParams.MATCH_PARENT : Math.round(width.floatValue() * density),
                            height == null ? FrameLayout.LayoutParams.MATCH_PARENT : Math.round(height.floatValue() * density)));
                }
                result.success(id.intValue());
                return;
            }
            case "dispose":
                if (id == null || !views.containsKey(id.intValue())) {
                    result.error(null, "error", "Trying to dispose a platform view with unknown id: " + id);
                    return;
                }
                dispose(id.intValue());
                result.success(null);
                return;
            default:
                result.notImplemented();
        }
    }
}
