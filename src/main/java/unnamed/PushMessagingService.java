package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's push messaging service (on the served FirebaseMessagingService). A received message
 * that carries a notification ("gcm.n.e" = "1") is shown by the app's own notification display
 * (PluginDispatcher kind 8, with its image download on a worker thread); one it leaves to the app
 * because the app is in front, and every other intent, go on to the served service, which hands
 * messages to onMessageReceived.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) && extras != null) {
            CallbackHolder params = new CallbackHolder(extras);
            if (params.getBoolean("gcm.n.e")) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                try {
                    if (new PluginDispatcher(this, params, executor).handleNotification()) {
                        return;
                    }
                } finally {
                    executor.shutdown();
                }
            }
        }
        super.handleIntent(intent);
    }
}
