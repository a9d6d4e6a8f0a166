// Stand-in for the Flutter push messaging plugin's native JobIntentService (the plugin is not served
// by Maven Central): only what the app's messaging code calls.
package io.flutter.plugins.firebase.messaging;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;

import unnamed.PluginDispatcher;

/**
 * Stand-in for the Flutter messaging plugin's own JobIntentService (plugin code, not served by
 * Maven Central): a started service that queues the intents it is given and hands them, one at a
 * time, to onHandleWork on a background thread. The thread is PluginDispatcher's kind-22 command
 * processor (`first` its single-thread executor, `second` a main-looper handler, `third` this
 * service); when the queue is empty the service stops itself.
 */
public abstract class JobIntentService extends Service {
    private final ArrayDeque<Intent> work = new ArrayDeque<>();
    private PluginDispatcher processor;
    private int lastStartId;

    /** Starts cls (a JobIntentService) with work as its next item. */
    public static void enqueueWork(Context context, Class<?> cls, Intent work) {
        // Always a plain startService with no job id or wake lock, whereas the library's
        // enqueueWork takes a job id and, on Android 8 and up, schedules a job, since a background
        // app may not start a service there.
        context.startService(new Intent(work).setComponent(new ComponentName(context, cls)));
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        // Null here, whereas the library returns its job engine's binder when it runs as a
        // scheduled job.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (work) {
            work.add(intent != null ? intent : new Intent());
            lastStartId = startId;
            ensureProcessorRunning();
        }
        return START_REDELIVER_INTENT;
    }

    private void ensureProcessorRunning() {
        if (processor != null) {
            return;
        }
        PluginDispatcher running = new PluginDispatcher(this);
        processor = running;
        ((ExecutorService) running.first).execute(() -> {
            JobIntentService service = (JobIntentService) running.third;
            Intent next;
            while ((next = service.dequeueWork()) != null) {
                service.onHandleWork(next);
            }
            ((Handler) running.second).post(() -> service.processorFinished(running));
        });
    }

    private Intent dequeueWork() {
        synchronized (work) {
            return work.poll();
        }
    }

    /** On the main looper: starts again for work that came meanwhile, else stops the service. */
    private void processorFinished(PluginDispatcher finished) {
        ((ExecutorService) finished.first).shutdown();
        synchronized (work) {
            processor = null;
            if (!work.isEmpty()) {
                ensureProcessorRunning();
            } else {
                stopSelf(lastStartId);
            }
        }
    }
}
