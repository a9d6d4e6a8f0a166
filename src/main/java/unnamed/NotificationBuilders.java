/*
 * Builds a push notification in one pass. The app's manifest metadata is read once and passed to
 * each helper. The helpers choose the channel, small icon and colour, each falling back from the
 * message's own value to the manifest default and then to a built-in one. The tap intent carries
 * the message's plain string data as extras. Nothing is posted here; the caller receives the
 * builder and the tag and shows them.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * Builds the notification of a push message from its notification params: channel, icon, title,
 * body, colour, ticker and the intent a tap opens (its click action, its link, or the app), with
 * the message's own data as extras. create returns the display as a PrimaryEngine: first is the
 * NotificationCompat.Builder and second the tag it is shown under.
 */
public final class NotificationBuilders {
    /**
     * The channel created on demand when neither the requested channel nor the manifest default
     * exists.
     */
    static final String FALLBACK_CHANNEL = "fcm_fallback_notification_channel";
    /**
     * The manifest metadata keys that hold the app-wide defaults for channel, icon and colour.
     */
    private static final String META_CHANNEL = "com.google.firebase.messaging.default_notification_channel_id";
    private static final String META_ICON = "com.google.firebase.messaging.default_notification_icon";
    private static final String META_COLOR = "com.google.firebase.messaging.default_notification_color";

    private NotificationBuilders() {}

    public static PrimaryEngine create(Context context, CallbackHolder params) {
        // Read once here, because the channel, icon and colour helpers all consult it.
        Bundle metadata = metadata(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                channelId(context, params.getString("gcm.n.android_channel_id"), metadata));
        String title = params.getString("gcm.n.title");
        // An empty or missing title leaves the builder's title unset instead of showing a blank
        // one.
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        String body = params.getString("gcm.n.body");
        if (!TextUtils.isEmpty(body)) {
            builder.setContentText(body);
            // The big text style shows the whole body when the notification is expanded, where the
            // plain content text alone may be cut off.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        }
        // The small icon is always set, because smallIcon falls back until it reaches a system
        // icon.
        builder.setSmallIcon(smallIcon(context, params.getString("gcm.n.icon"), metadata));
        String ticker = params.getString("gcm.n.ticker");
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }
        // A null colour leaves the builder's accent colour unset.
        Integer color = color(context, params.getString("gcm.n.color"), metadata);
        if (color != null) {
            builder.setColor(color);
        }
        // A sticky message stays after a tap; otherwise, tapping dismisses it.
        builder.setAutoCancel(!params.getBoolean("gcm.n.sticky"));
        builder.setContentIntent(contentIntent(context, params));
        String tag = params.getString("gcm.n.tag");
        PrimaryEngine display = new PrimaryEngine(30, false);
        display.first = builder;
        // Without a tag, each message gets one built from the uptime clock, so two untagged
        // messages carry different tags.
        display.second = TextUtils.isEmpty(tag) ? "FCM-Notification:" + SystemClock.uptimeMillis() : tag;
        return display;
    }

    private static Bundle metadata(Context context) {
        try {
            // GET_META_DATA is needed, or the returned ApplicationInfo would carry no metaData
            // bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("FirebaseMessaging", "Couldn't get own application info: " + e);
        }
        // Returning an empty bundle instead of null lets the helpers read it without checks;
        // missing keys read as null for strings and as the given 0 for ints.
        return Bundle.EMPTY;
    }

    /** The message's channel if it exists, else the app's default channel, else the fallback one (created once). */
    private static String channelId(Context context, String requested, Bundle metadata) {
        // Channels exist only from API 26 on; below that, the builder gets a null channel id.
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // A requested channel is used only if the app has already created it.
        if (!TextUtils.isEmpty(requested) && manager.getNotificationChannel(requested) != null) {
            return requested;
        }
        String fallback = metadata.getString(META_CHANNEL);
        if (!TextUtils.isEmpty(fallback) && manager.getNotificationChannel(fallback) != null) {
            return fallback;
        }
        // Creating the fallback channel only when it is absent means it is made once and reused
        // afterwards.
        if (manager.getNotificationChannel(FALLBACK_CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(FALLBACK_CHANNEL, "Misc", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return FALLBACK_CHANNEL;
    }

    private static int smallIcon(Context context, String name, Bundle metadata) {
        if (!TextUtils.isEmpty(name)) {
            // The name is looked up as a drawable first, then as a mipmap, both in the app's own
            // package; an id of 0 means not found.
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id == 0) {
                id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            }
            if (id != 0) {
                return id;
            }
            Log.w("FirebaseMessaging", "Icon resource " + name + " not found. Notification will use default icon.");
        }
        // The manifest default comes next, then the app's own icon, and finally the system's
        // default app icon, so a usable id is always returned.
        int id = metadata.getInt(META_ICON, 0);
        if (id == 0) {
            id = context.getApplicationInfo().icon;
        }
        return id != 0 ? id : android.R.drawable.sym_def_app_icon;
    }

    private static Integer color(Context context, String value, Bundle metadata) {
        if (!TextUtils.isEmpty(value)) {
            try {
                // An unparsable colour string throws IllegalArgumentException, which is logged,
                // and the code then falls through to the manifest default.
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                Log.w("FirebaseMessaging", "Color is invalid: " + value + ". Notification will use default color.");
            }
        }
        int id = metadata.getInt(META_COLOR, 0);
        // The manifest holds a colour resource id, which is resolved here; no id means no colour.
        return id != 0 ? context.getColor(id) : null;
    }

    /** Opens the click action, else the link, else the app's launcher; the message's data rides along. */
    private static PendingIntent contentIntent(Context context, CallbackHolder params) {
        Intent intent;
        String action = params.getString("gcm.n.click_action");
        String link = params.getString("gcm.n.link_android");
        // The Android-specific link takes precedence over the generic one.
        if (TextUtils.isEmpty(link)) {
            link = params.getString("gcm.n.link");
        }
        // A click action wins over a link, and setPackage keeps either intent inside this app.
        if (!TextUtils.isEmpty(action)) {
            intent = new Intent(action).setPackage(context.getPackageName());
        } else if (!TextUtils.isEmpty(link)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // An app with no launcher activity gets no content intent, so a tap opens nothing.
            if (intent == null) {
                return null;
            }
        }
        // NEW_TASK is needed to start an activity from outside one, and CLEAR_TOP reuses a running
        // instance of the target by closing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // owner is cast to the message's data Bundle, so params must have been built over one.
        Bundle data = (Bundle) params.owner;
        Bundle extras = new Bundle();
        for (String key : data.keySet()) {
            // Reserved gcm. and google. keys and non-string values are skipped. For example, from
            // gcm.n.title, google.message_id and orderId, only orderId is copied.
            if (!key.startsWith("gcm.") && !key.startsWith("google.") && data.get(key) instanceof String) {
                extras.putString(key, data.getString(key));
            }
        }
        intent.putExtras(extras);
        // The uptime-based request code gives each notification its own PendingIntent, so extras
        // are not shared between them. ONE_SHOT lets it fire once, and IMMUTABLE stops the
        // receiver from altering it.
        return PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }
}
