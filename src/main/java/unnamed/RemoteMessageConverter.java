/*
 * Builds plain HashMaps from a RemoteMessage for the messaging plugin: toMap copies the
 * message-level fields, and only when a notification is present does notificationToMap add it,
 * with the Android-specific fields nested under "android". Uris become strings and null arrays
 * become empty lists, so the map holds strings, numbers, lists and maps rather than Uri or array
 * objects.
 */
package unnamed;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Turns a push message into the map the UI's messaging plugin reads: its ids, sender, data, times
 * and, when it carries one, its notification with the Android part under "android".
 */
public final class RemoteMessageConverter {
    private RemoteMessageConverter() {}

    public static HashMap toMap(RemoteMessage message) {
        HashMap map = new HashMap<>();
        // senderId falls back to from when the message carries no sender id.
        map.put("senderId", message.getSenderId() != null ? message.getSenderId() : message.getFrom());
        map.put("from", message.getFrom());
        map.put("collapseKey", message.getCollapseKey());
        map.put("messageId", message.getMessageId());
        map.put("messageType", message.getMessageType());
        // Copied into a new HashMap so the result does not share the message's own data map.
        map.put("data", new HashMap<>(message.getData()));
        map.put("sentTime", message.getSentTime());
        map.put("ttl", message.getTtl());
        RemoteMessage.Notification notification = message.getNotification();
        // Without a notification the key is absent rather than null, so the UI can tell data-only
        // messages apart.
        if (notification != null) {
            map.put("notification", notificationToMap(notification));
        }
        return map;
    }

    private static HashMap notificationToMap(RemoteMessage.Notification notification) {
        HashMap map = new HashMap<>();
        map.put("title", notification.getTitle());
        map.put("titleLocKey", notification.getTitleLocalizationKey());
        map.put("titleLocArgs", listOf(notification.getTitleLocalizationArgs()));
        map.put("body", notification.getBody());
        map.put("bodyLocKey", notification.getBodyLocalizationKey());
        map.put("bodyLocArgs", listOf(notification.getBodyLocalizationArgs()));
        HashMap android = new HashMap<>();
        android.put("channelId", notification.getChannelId());
        android.put("clickAction", notification.getClickAction());
        android.put("color", notification.getColor());
        android.put("smallIcon", notification.getIcon());
        // Uri values are turned into strings; a missing one stays null.
        android.put("imageUrl", notification.getImageUrl() != null ? notification.getImageUrl().toString() : null);
        android.put("link", notification.getLink() != null ? notification.getLink().toString() : null);
        android.put("count", notification.getNotificationCount());
        android.put("priority", notification.getNotificationPriority());
        android.put("visibility", notification.getVisibility());
        android.put("sound", notification.getSound());
        android.put("tag", notification.getTag());
        android.put("ticker", notification.getTicker());
        map.put("android", android);
        return map;
    }

    private static Object listOf(String[] values) {
        // A null array gives an empty list, so the args keys never hold null; wrapping in
        // ArrayList also detaches the list from the array.
        return values == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(Arrays.asList(values));
    }
}
