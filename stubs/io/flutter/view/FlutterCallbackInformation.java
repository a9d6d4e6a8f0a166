// Stand-in for the Flutter engine's FlutterCallbackInformation (the engine is a host and is not rebuilt): it carries
// what the app's native side and the UI's side (the start's example and the tests) exchange.
package io.flutter.view;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the Flutter engine stand-in: what a callback handle names (a top-level function of the
 * UI). The UI's side registers its functions with register, as Dart's callback handles would.
 */
public final class FlutterCallbackInformation {
    private static final Map<Long, FlutterCallbackInformation> registered = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1000);

    public final String callbackName;
    public final String callbackClassName;
    public final String callbackLibraryPath;

    private FlutterCallbackInformation(String callbackName, String callbackClassName, String callbackLibraryPath) {
        this.callbackName = callbackName;
        this.callbackClassName = callbackClassName;
        this.callbackLibraryPath = callbackLibraryPath;
    }

    /** The callback a handle names; null for a handle nobody registered. */
    public static FlutterCallbackInformation lookupCallbackInformation(long handle) {
        return registered.get(handle);
    }

    /** Registers a UI function (see DartEndpoint.entrypoints) and returns its handle. */
    public static long register(String callbackName, String callbackLibraryPath) {
        // Handles count up from 1001 here, whereas real handles come from Dart's
        // PluginUtilities.getCallbackHandle and not from a Java call.
        long handle = nextHandle.incrementAndGet();
        registered.put(handle, new FlutterCallbackInformation(callbackName, "", callbackLibraryPath));
        return handle;
    }
}
