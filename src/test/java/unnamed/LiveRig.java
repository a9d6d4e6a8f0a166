package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.syrotec.app.Player4KActivity;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Opens the live player in its overlay mode as the main screen does (a PlayerRequest under a key)
 * on two folders, and plays the UI's side of "syrotec/live": each folder's channels and the
 * favourites, recording every call it gets.
 */
public final class LiveRig {
    public static final String NEWS = "10", SPORT = "20";
    /** The UI's folders: id to channel names. */
    public final Map<String, List<String>> folders = new LinkedHashMap<>();
    /** The UI's favourites: "category/index" to name. */
    public final Map<String, String> favourites = new LinkedHashMap<>();
    public final List<MethodCall> calls = new ArrayList<>();

    public LiveRig() {
        folders.put(NEWS, Arrays.asList("قناة 1", "الجَزِيرَة مباشر", "قناة 3"));
        folders.put(SPORT, Arrays.asList("رياضة 1", "رياضة 2"));
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.active", "playlist-a").commit();
        CanonicalBridge.channel = new EventBridge(new UiSide(), "syrotec/live");
    }

    private Object answer(MethodCall call) {
        calls.add(call);
        if (call.method.equals("loadCategory")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            List<String> names = "__fav".equals(call.arguments)
                    ? new ArrayList<>(favourites.values()) : folders.get(call.arguments);
            if (names == null) return null;
            for (String name : names) {
                Map<String, Object> row = new HashMap<>();
                row.put("name", name);
                row.put("logo", "");
                rows.add(row);
            }
            return rows;
        }
        List<?> args = (List<?>) call.arguments;
        String key = args.get(0) + "/" + args.get(1);
        if (((Number) args.get(2)).intValue() == 1) {
            if (favourites.remove(key) == null) {
                favourites.put(key, folders.get(args.get(0)).get(((Number) args.get(1)).intValue()));
            }
        }
        return favourites.containsKey(key);
    }

    /** PROVISIONAL until the engine stand-in's UI side is used: answers on the main looper. */
    private final class UiSide implements BinaryMessenger {
        @Override public void send(String channel, ByteBuffer message, BinaryReply callback) {
            ByteBuffer in = ByteBuffer.allocateDirect(message.position());
            for (int i = 0; i < message.position(); i++) in.put(message.get(i));
            in.flip();
            MethodCall call = StandardMethodCodec.DEFAULT.decodeMethodCall(in);
            ByteBuffer out = StandardMethodCodec.DEFAULT.encodeSuccessEnvelope(answer(call));
            ByteBuffer reply = ByteBuffer.allocateDirect(out.position());
            for (int i = 0; i < out.position(); i++) reply.put(out.get(i));
            reply.flip();
            new Handler(Looper.getMainLooper()).post(() -> callback.reply(reply));
        }
        @Override public void setMessageHandler(String channel, ByteMessageHandler handler) {}
    }

    /** Opens the player on folder heading, playing row index of its channels. */
    public Player4KActivity open(String heading, int index) {
        PlayerRequest request = new PlayerRequest();
        for (String name : folders.get(heading)) {
            request.channelNames.add(name);
            request.channelUrls.add("http://127.0.0.1:9/" + heading + "/" + request.channelUrls.size() + ".ts");
            request.channelSubtitles.add("");
        }
        request.selectedIndex = index;
        request.vod = true;
        request.keys.addAll(folders.keySet());
        request.values.addAll(Arrays.asList("أخبار", "رياضة"));
        request.heading = heading;
        request.subtitle = "بث مباشر";
        String key = "req-" + System.nanoTime();
        synchronized (PlayerRequestStore.INSTANCE) {
            PlayerRequestStore.pending = new Channel(key, request);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player4KActivity.class)
                .putExtra("syrotec.player.request", key).putExtra("index", index);
        Player4KActivity activity = Robolectric.buildActivity(Player4KActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void key(Player4KActivity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** The row view the list shows for position (laid out first). */
    public static View row(ListView list, int position) {
        idleFor(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public List<String> methods() {
        List<String> names = new ArrayList<>();
        for (MethodCall call : calls) names.add(call.method + " " + call.arguments);
        return names;
    }
}
