/*
 * Exercises push delivery along three paths: the receiver handing a message to the background
 * service, which queues it until the background isolate reports ready and then forwards it over
 * BackgroundEngine.CHANNEL; the receiver forwarding straight to the plugin channel while the main
 * screen is up in the foreground; and PushMessagingService turning notification payloads into
 * system notifications. setUp clears the static state these paths share and marks the process as
 * cached, so each test starts in the background with nothing queued. Helpers build the receive
 * intent from key/value pairs, poll conditions while pumping the main looper, and run the started
 * service by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrotec.app.MainActivity;

import io.flutter.embedding.engine.DartEndpoint;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingReceiver;
import io.flutter.view.FlutterCallbackInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages: handed to the UI's background isolate, or shown as notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so that an executor, queued messages or a channel left by an earlier test cannot
        // carry over into this one.
        FlutterFirebaseMessagingBackgroundService.backgroundExecutor = null;
        FlutterFirebaseMessagingBackgroundService.messagingQueue.clear();
        MessagingPlugin.channel = null;
        setForeground(false);
    }

    private void setForeground(boolean foreground) {
        // Replaces the process list the ActivityManager reports with this one entry, so any
        // importance lookup for the package sees the chosen value.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** The main screen, which registers the plugin; its engine's UI side. */
    private static DartEndpoint startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().flutterEngine.ui;
    }

    private static Intent push(String... keysAndValues) {
        Bundle extras = new Bundle();
        // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException when
        // the last key is read.
        for (int i = 0; i < keysAndValues.length; i += 2) extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
        // all, because the delivery work may finish on other threads.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checked once more after the loop so that a timeout fails with this message instead of
        // passing silently.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** What the receiver hands to the background service, run through the service. */
    private void deliverInBackground(Intent message) {
        new FlutterFirebaseMessagingReceiver().onReceive(app, message);
        // Robolectric only records the start request; the test checks that it targets the
        // background service, then creates that service and sends it one start command to run the
        // work.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(FlutterFirebaseMessagingBackgroundService.class.getName(), work.getComponent().getClassName());
        Robolectric.buildService(FlutterFirebaseMessagingBackgroundService.class, work).create().startCommand(0, 1);
    }

    @Test
    public void backgroundMessageReachesTheBackgroundChannelAsAMap() throws Exception {
        DartEndpoint ui = startApp();
        AtomicReference<DartEndpoint> isolate = new AtomicReference<>();
        List<Map> received = new CopyOnWriteArrayList<>();
        // Stands in for the Dart side: when the engine runs this entrypoint, the lambda captures
        // the background endpoint and installs a handler that records each onMessage argument map
        // and acknowledges every call with true.
        DartEndpoint.entrypoints.put("pushBackground", background -> {
            isolate.set(background);
            background.setMethodHandler(BackgroundEngine.CHANNEL, (call, result) -> {
                if (call.method.equals("MessagingBackground#onMessage")) received.add((Map) call.arguments);
                result.success(true);
            });
        });
        Map<String, Object> handles = new HashMap<>();
        // pluginCallbackHandle resolves to the entrypoint registered above; userCallbackHandle 77
        // is an arbitrary value that must come back unchanged with each forwarded message.
        handles.put("pluginCallbackHandle", FlutterCallbackInformation.register("pushBackground", "package:app/main.dart"));
        handles.put("userCallbackHandle", 77L);
        ui.invokeMethod(MessagingPlugin.CHANNEL, "Messaging#startBackgroundIsolate", handles)
                .await(5000, ShadowLooper::idleMainLooper);
        assertNotNull(isolate.get());

        // Before the isolate reports ready the message waits in the queue.
        deliverInBackground(push("google.message_id", "m1", "from", "sender", "match", "final", "gcm.n.e", "1", "gcm.n.title", "Goal"));
        waitFor(() -> FlutterFirebaseMessagingBackgroundService.messagingQueue.size() == 1);
        // Reporting initialized releases the queue: afterwards the waiting message arrives and the
        // queue is empty.
        isolate.get().invokeMethod(BackgroundEngine.CHANNEL, "MessagingBackground#initialized", null)
                .await(5000, ShadowLooper::idleMainLooper);
        waitFor(() -> received.size() == 1);
        // Each forwarded call's arguments hold userCallbackHandle next to a message map with
        // messageId, data and notification.
        Map first = received.get(0);
        assertEquals(77L, first.get("userCallbackHandle"));
        Map message = (Map) first.get("message");
        assertEquals("m1", message.get("messageId"));
        assertEquals("final", ((Map) message.get("data")).get("match"));
        assertEquals("Goal", ((Map) message.get("notification")).get("title"));
        assertTrue(FlutterFirebaseMessagingBackgroundService.messagingQueue.isEmpty());

        // Once ready, a message goes straight through.
        deliverInBackground(push("google.message_id", "m2", "match", "replay"));
        waitFor(() -> received.size() == 2);
        ShadowLooper.idleMainLooper();
        assertEquals("m2", ((Map) received.get(1).get("message")).get("messageId"));
    }

    @Test
    public void foregroundMessageGoesToThePluginChannelWhileTheMainScreenIsUp() throws Exception {
        // Set before the activity starts, so the receiver sees a foreground process while the main
        // screen is up.
        setForeground(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DartEndpoint ui = main.get().flutterEngine.ui;
        List<Object> received = new CopyOnWriteArrayList<>();
        // Replaces the plugin channel's Dart-side handler so the test captures whatever the
        // receiver forwards.
        ui.setMethodHandler(MessagingPlugin.CHANNEL, (call, result) -> {
            received.add(call.arguments);
            result.success(null);
        });
        new FlutterFirebaseMessagingReceiver().onReceive(app, push("google.message_id", "m3"));
        waitFor(() -> received.size() == 1);
        assertEquals("m3", ((Map) received.get(0)).get("messageId"));
        // The foreground path starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());

        // Once the main screen is gone, its engine gets nothing: the background service takes it.
        main.pause().stop().destroy();
        new FlutterFirebaseMessagingReceiver().onReceive(app, push("google.message_id", "m5"));
        ShadowLooper.idleMainLooper();
        // The engine that was destroyed with the screen received nothing more; received still
        // holds only m3.
        assertEquals(1, received.size());
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(FlutterFirebaseMessagingBackgroundService.class.getName(), work.getComponent().getClassName());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void handle(Intent message) {
        // A fresh service for each message, with handleIntent called directly so the receiver and
        // the foreground routing are bypassed.
        Robolectric.buildService(PushMessagingService.class).create().get().handleIntent(message);
    }

    @Test
    public void notificationPayloadShowsANotification() {
        handle(push("gcm.n.e", "1", "gcm.n.title", "Match", "gcm.n.body", "Kick-off", "gcm.n.tag", "live"));
        // The notification is looked up by the gcm.n.tag value with id 0.
        Notification shown = notifications().getNotification("live", 0);
        assertNotNull(shown);
        assertEquals("Match", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kick-off", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.getChannelId());
        assertNotNull(shown.contentIntent);
    }

    @Test
    public void imageIsShownWhenItDownloadsAndLeftOutWhenItCannot() throws Exception {
        // A real 4×4 PNG written to a temporary file, so its file: URI is an image that can
        // actually be loaded.
        File image = File.createTempFile("push", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        handle(push("gcm.n.e", "1", "gcm.n.title", "Photo", "gcm.n.tag", "pic", "gcm.n.image", image.toURI().toString()));
        // One image value is not a usable URL and the other points at a file that does not exist;
        // both must still produce a notification, only without the picture.
        handle(push("gcm.n.e", "1", "gcm.n.title", "Broken", "gcm.n.tag", "bad", "gcm.n.image", "no-scheme"));
        handle(push("gcm.n.e", "1", "gcm.n.title", "Missing", "gcm.n.tag", "gone",
                "gcm.n.image", new File(image.getParent(), "absent.png").toURI().toString()));

        // The loaded image shows up as the big-picture template.
        assertEquals(Notification.BigPictureStyle.class.getName(),
                notifications().getNotification("pic", 0).extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Broken", notifications().getNotification("bad", 0).extras.getString(Notification.EXTRA_TITLE));
        Notification missing = notifications().getNotification("gone", 0);
        assertNotNull(missing);
        assertTrue(!Notification.BigPictureStyle.class.getName().equals(missing.extras.getString(Notification.EXTRA_TEMPLATE)));
    }

    @Test
    public void noUiMessageAndForegroundAppShowNothing() {
        handle(push("gcm.n.e", "1", "gcm.n.title", "Hidden", "gcm.n.noui", "1"));
        setForeground(true);
        handle(push("gcm.n.e", "1", "gcm.n.title", "In front", "google.message_id", "m4"));
        // Neither the no-UI flag nor a foreground app leaves any notification behind.
        assertEquals(0, notifications().size());
    }
}
