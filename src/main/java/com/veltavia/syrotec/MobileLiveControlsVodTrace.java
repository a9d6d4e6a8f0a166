package com.veltavia.syrotec;

import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.WeakHashMap;

/** Logs VOD timing events reported through the player's analytics listener. */
public final class MobileLiveControlsVodTrace implements InvocationHandler {
    private static final String TAG = "EvoVodTrace";
    /**
     * Keyed weakly by owner, so an owner that is collected without `detach` drops its entry; the
     * value keeps the proxy that unregistering needs.
     */
    private static final WeakHashMap<Object, MobileLiveControlsVodTrace> active = new WeakHashMap<>();

    /**
     * Held weakly so tracing does not keep the player alive; `detach` skips unregistering once it
     * has been collected.
     */
    private final WeakReference<Object> engine;
    /**
     * Identity hash of the player tags the log lines so several players can be told apart, though
     * such hashes are not guaranteed unique.
     */
    private final int id;
    private final long created = SystemClock.elapsedRealtime();
    /**
     * Kept so that `detach` passes the very same proxy instance to `removeAnalyticsListener`.
     */
    private Object proxy;

    private MobileLiveControlsVodTrace(Object engine) {
        this.engine = new WeakReference<>(engine);
        this.id = System.identityHashCode(engine);
    }

    private void emit(String name) {
        // Produces lines such as `id=1234 elapsed_ms=250 first_frame`.
        Log.i(TAG, "id=" + id + " elapsed_ms=" + (SystemClock.elapsedRealtime() - created) + " " + name);
    }

    public static void attach(Object owner) {
        try {
            // `getField` finds only public fields; a missing field throws into the catch and
            // nothing is registered.
            Object engine = owner.getClass().getField("exoPlayer").get(owner);
            ClassLoader loader = owner.getClass().getClassLoader();
            // Both types are resolved through the owner's class loader so they match the classes
            // the player was built from.
            Class<?> listener = Class.forName("androidx.media3.exoplayer.analytics.AnalyticsListener", true, loader);
            Class<?> exo = Class.forName("androidx.media3.exoplayer.ExoPlayer", true, loader);
            MobileLiveControlsVodTrace observer = new MobileLiveControlsVodTrace(engine);
            observer.proxy = Proxy.newProxyInstance(loader, new Class<?>[]{listener}, observer);
            exo.getMethod("addAnalyticsListener", listener).invoke(engine, observer.proxy);
            // Stored only after registration succeeds, so a failed attach leaves no entry and a
            // later `detach` does nothing.
            active.put(owner, observer);
            observer.emit("attached");
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "Observer unavailable: " + e.getClass().getSimpleName());
        }
    }

    public static void detach(Object owner) {
        // Removing first means a second `detach` for the same owner finds null and returns at
        // once.
        MobileLiveControlsVodTrace observer = active.remove(owner);
        if (observer == null) return;
        observer.emit("disposed");
        try {
            Object engine = observer.engine.get();
            if (engine == null) return;
            ClassLoader loader = owner.getClass().getClassLoader();
            Class<?> exo = Class.forName("androidx.media3.exoplayer.ExoPlayer", true, loader);
            Class<?> listener = Class.forName("androidx.media3.exoplayer.analytics.AnalyticsListener", true, loader);
            exo.getMethod("removeAnalyticsListener", listener).invoke(engine, observer.proxy);
        } catch (Exception | LinkageError ignored) {
        }
    }

    /**
     * Reads a public numeric field; a missing field, a non-Number value or a null target all
     * return -1, which callers treat as absent.
     */
    private static long number(Object value, String name) {
        try {
            return ((Number) value.getClass().getField(name).get(value)).longValue();
        } catch (Exception ignored) {
            return -1L;
        }
    }

    private static String error(Object value) {
        if (!(value instanceof Throwable)) return "unknown";
        Throwable error = (Throwable) value;
        StringBuilder out = new StringBuilder(error.getClass().getSimpleName());
        // Walks at most five levels, starting with the error itself; e.g. errorCode 2004 with a
        // cause whose responseCode is 404 gives `X code=2004 http=404 cause=Y`.
        for (int depth = 0; depth < 5 && error != null; depth++, error = error.getCause()) {
            long http = number(error, "responseCode");
            if (http >= 0) out.append(" http=").append(http);
            long code = number(error, "errorCode");
            if (code >= 0) out.append(" code=").append(code);
            if (depth > 0) out.append(" cause=").append(error.getClass().getSimpleName());
        }
        return out.toString();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        // The Object methods are answered directly so the proxy behaves as an identity-compared
        // key in the player's listener collection.
        if (name.equals("hashCode")) return System.identityHashCode(proxy);
        if (name.equals("equals")) return args != null && args.length == 1 && proxy == args[0];
        if (name.equals("toString")) return "EvoTimingObserver";
        try {
            // Index 0 is skipped; the reported value is taken from the second argument.
            if (name.equals("onPlaybackStateChanged") || name.equals("onIsPlayingChanged")) emit(name + "=" + args[1]);
            else if (name.equals("onRenderedFirstFrame")) emit("first_frame");
            else if (name.equals("onPlayerError")) emit("error " + error(args[1]));
            else if (name.equals("onVideoDecoderInitialized") || name.equals("onAudioDecoderInitialized")) emit(name + " duration_ms=" + args[args.length - 1]);
            else if (name.equals("onDownstreamFormatChanged") || name.equals("onVideoInputFormatChanged")) emit(name);
            else if (name.equals("onLoadStarted") || name.equals("onLoadCompleted") || name.equals("onLoadError")) {
                // For load callbacks `args[1]` carries the load info and, for `onLoadError`,
                // `args[3]` carries the error; unreadable fields print as -1.
                Object load = args[1];
                Object spec = load.getClass().getField("dataSpec").get(load);
                String msg = name + " task=" + number(load, "loadTaskId") + " position=" + number(spec, "position")
                        + " length=" + number(spec, "length") + " bytes=" + number(load, "bytesLoaded")
                        + " load_ms=" + number(load, "loadDurationMs");
                emit(name.equals("onLoadError") ? msg + " " + error(args[3]) : msg);
            }
        } catch (Exception | LinkageError ignored) {
            // Tracing failures are ignored so they never reach the player.
        }
        // The callbacks handled here return void, so null is the expected result.
        return null;
    }
}
