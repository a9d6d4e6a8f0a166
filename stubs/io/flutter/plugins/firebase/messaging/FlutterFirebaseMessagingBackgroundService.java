// Stand-in for the Flutter push messaging plugin's native FlutterFirebaseMessagingBackgroundService (the plugin is not served
// by Maven Central): only what the app's messaging code calls.
package io.flutter.plugins.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BackgroundEngine;
import unnamed.KotlinChecks;
import unnamed.MessagingPlugin;
import unnamed.PluginDispatcher;

/**
 * Stand-in for the Flutter messaging plugin's background service (plugin code, not served by
 * Maven Central). Each intent carries a push message under "notification" (a parcelled
 * RemoteMessage). Until the UI's background isolate reports "MessagingBackground#initialized",
 * messages wait in `messagingQueue`; then each is handed to `backgroundExecutor` (PluginDispatcher's
 * background role), and the worker waits until the UI has answered it.
 */
public class FlutterFirebaseMessagingBackgroundService extends JobIntentService {
    private static final String TAG = "FLTFireMsgService";

    /** Messages that came before the background isolate was ready, in order. */
    public static final List<Intent> messagingQueue = Collections.synchronizedList(new LinkedList<>());
    /** The background executor: `first` the ready flag, `second` its channel, `third` its engine. */
    public static PluginDispatcher backgroundExecutor;

    /** Hands one push message to the service. */
    public static void enqueueMessageProcessing(Context context, Intent messageIntent) {
        // Enqueued with no job id and no priority flag, whereas the plugin passes its job id and
        // asks for high priority when the message's original priority is high.
        enqueueWork(context, FlutterFirebaseMessagingBackgroundService.class, messageIntent);
    }

    /** Starts the background isolate of the registered handle once; false when none is registered. */
    public static synchronized boolean startBackgroundIsolate(Context context) {
        if (backgroundExecutor == null) {
            backgroundExecutor = new PluginDispatcher(24);
        }
        if (backgroundExecutor.third != null) {
            return true;
        }
        long handle = MessagingPlugin.callbackPreferences(context).getLong("callback_handle", 0L);
        return handle != 0L && BackgroundEngine.start(context, backgroundExecutor, handle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (KotlinChecks.applicationContext == null) {
            KotlinChecks.applicationContext = getApplicationContext();
        }
        startBackgroundIsolate(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // This starts the isolate when it is not yet running, whereas the plugin's worker only
        // checks that a handler is registered and otherwise logs this warning.
        if (!startBackgroundIsolate(this)) {
            Log.w(TAG, "A background message could not be handled since dart callback handler has not been registered.");
            return;
        }
        synchronized (messagingQueue) {
            if (!((AtomicBoolean) backgroundExecutor.first).get()) {
                Log.i(TAG, "Service has not yet started, messages will be queued.");
                messagingQueue.add(intent);
                return;
            }
        }
        CountDownLatch latch = new CountDownLatch(1);
        new Handler(getMainLooper()).post(() -> backgroundExecutor.handleBackgroundMessage(intent, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.i(TAG, "Exception waiting to execute Dart callback", e);
            Thread.currentThread().interrupt();
        }
    }
}
