// Stand-in for the Flutter push messaging plugin's native FlutterFirebaseMessagingReceiver (the plugin is not served
// by Maven Central): only what the app's messaging code calls.
package io.flutter.plugins.firebase.messaging;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import unnamed.EventBridge;
import unnamed.KotlinChecks;
import unnamed.MessagingPlugin;
import unnamed.RemoteMessageConverter;

/**
 * Stand-in for the Flutter messaging plugin's receiver of push messages
 * ("com.google.android.c2dm.intent.RECEIVE"; plugin code, not served by Maven Central). While the
 * app is in front and its plugin is registered, the message goes to the UI as
 * "Messaging#onMessage"; otherwise it is parcelled under "notification" and handed to the
 * background service.
 */
public class FlutterFirebaseMessagingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        if (KotlinChecks.applicationContext == null) {
            KotlinChecks.applicationContext = context.getApplicationContext();
        }
        RemoteMessage message = new RemoteMessage(intent.getExtras());
        EventBridge channel = MessagingPlugin.channel;
        if (channel != null && isApplicationForeground(context)) {
            channel.invokeMethod("Messaging#onMessage", RemoteMessageConverter.toMap(message), null);
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            message.writeToParcel(parcel, 0);
            Intent work = new Intent(context, FlutterFirebaseMessagingBackgroundService.class);
            work.putExtra("notification", parcel.marshall());
            FlutterFirebaseMessagingBackgroundService.enqueueMessageProcessing(context, work);
        } finally {
            parcel.recycle();
        }
    }

    /** In front: the screen is unlocked and this process runs with foreground importance. */
    static boolean isApplicationForeground(Context context) {
        if (((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked()) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matches this process by pid, whereas the plugin looks for a foreground process
                // whose name equals the app's package name.
                if (info.pid == pid) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
