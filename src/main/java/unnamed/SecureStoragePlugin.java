/*
 * Takes method calls from the UI channel and moves each one onto a single background
 * HandlerThread. Calls therefore run one at a time, in arrival order, and the cached storage field
 * is only touched on that thread. For each call it reads the options from the arguments, keeps or
 * replaces the storage, prepares it, and then continues with the call's own step.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Map;

/**
 * The secure storage plugin's main class: takes the UI's method calls (read, write, containsKey,
 * delete, deleteAll, readAll, ...) and runs each on its worker thread against the storage of the
 * call's options (PluginDispatcher kinds 15 to 18 hold the steps). ActivationStorage drives it
 * directly through these public fields.
 */
public final class SecureStoragePlugin implements MethodCallHandler {
    public static final String CHANNEL = "plugins.it_nomads.com/flutter_secure_storage";
    public Context applicationContext;
    public HandlerThread workerThread;
    public Handler workerThreadHandler;
    private SecureStorage storage;

    public SecureStoragePlugin() {
    }

    /** Starts the plugin's worker thread and answers the UI's calls on its channel. */
    public static void register(Context context, BinaryMessenger messenger) {
        SecureStoragePlugin plugin = new SecureStoragePlugin();
        plugin.applicationContext = context.getApplicationContext();
        plugin.workerThread = new HandlerThread("fss-worker");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        plugin.workerThread.start();
        plugin.workerThreadHandler = new Handler(plugin.workerThread.getLooper());
        new EventBridge(messenger, CHANNEL).setHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall call, BridgeCallback result) {
        // Returns at once; the answer is delivered later, from the worker thread, through the
        // callback.
        workerThreadHandler.post(() -> run(call, result));
    }

    /** On the worker thread: picks the storage of the call's options, prepares it, then runs the call (kind 18). */
    private void run(MethodCall call, BridgeCallback result) {
        PendingCall pending = new PendingCall(call, result);
        try {
            Object options = call.arguments instanceof Map ? ((Map) call.arguments).get("options") : null;
            Options parsed = Options.from(options instanceof Map ? (Map) options : null);
            // The storage is reused while the options are equal; different options get a fresh
            // SecureStorage, whose null preferences and cipher are rebuilt by prepare.
            if (storage == null || !storage.options.equals(parsed)) {
                storage = new SecureStorage(applicationContext, parsed);
            }
            storage.prepare(new PluginDispatcher(storage, parsed, pending, 18));
        } catch (RuntimeException e) {
            // Runtime failures while reading the options or starting preparation are reported to
            // the UI through the pending call.
            pending.fail(e);
        }
    }
}
