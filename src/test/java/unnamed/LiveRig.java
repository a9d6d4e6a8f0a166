/*
 * Sets up the app for the live menu tests and answers the menu's calls in place of the UI. The
 * constructor fixes the device kind, seeds two folders and the active playlist preference, and
 * installs a handler on the live channel of the engine MainActivity creates. request sends
 * openPlayer as the UI would, and open starts the Player4KActivity that MainActivity launched for
 * it. answer serves folder rows and favourite toggles while logging each call. Every activity
 * started is kept so close can tear them all down.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.syrotec.app.MainActivity;
import com.syrotec.app.Player4KActivity;

import com.veltavia.syrotec.LiveMenuContinuity;

import io.flutter.embedding.engine.DartEndpoint;
import io.flutter.embedding.engine.FlutterEngine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import launch.DeviceCodecs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StreamServer;

/**
 * Plays the UI for the live menu's tests: starts MainActivity on the engine stand-in, opens the
 * player in its overlay mode through the UI's openPlayer call on two folders, and answers the
 * menu's calls on "syrotec/live" (each folder's channels, the favourites), recording them.
 */
public final class LiveRig {
    /**
     * Folder ids, sent to the menu and returned as the argument of loadCategory.
     */
    public static final String NEWS = "10", SPORT = "20";
    /** The UI's folders: id to channel names. */
    public final Map<String, List<String>> folders = new LinkedHashMap<>();
    /** The UI's favourites: "category/index" to name. */
    public final Map<String, String> favourites = new LinkedHashMap<>();
    /**
     * Each call the menu made, as method name and arguments in arrival order; lastCall reads the
     * newest.
     */
    public final List<String> calls = new ArrayList<>();
    public final MainActivity main;
    /**
     * The pending reply to openPlayer, which gets its value once MainActivity handles the player's
     * result.
     */
    public DartEndpoint.Reply openReply;
    /**
     * Newest first, so close destroys players before the main screen.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** A TV (leanback, no touch screen) or a touch phone. */
    public LiveRig(boolean tv) {
        // TV and touch are set as opposites, so a rig is always one device kind or the other.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, tv);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, !tv);
        folders.put(NEWS, Arrays.asList("قناة 1", "الجَزِيرَة مباشر", "قناة 3"));
        folders.put(SPORT, Arrays.asList("رياضة 1", "رياضة 2"));
        // Committed synchronously, so the active playlist is stored before MainActivity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .edit().putString("flutter.active", "playlist-a").commit();
        DeviceCodecs.register();
        LiveMenuContinuity.take(null); // no earlier test's reopen request reaches this rig's player
        // The hook runs when MainActivity builds its engine, so the live handler is in place
        // before the menu can call. It is cleared afterwards so later engines do not get it.
        FlutterEngine.onCreate = engine -> engine.ui.setMethodHandler("syrotec/live",
                (call, result) -> result.success(answer(call)));
        main = start(Robolectric.buildActivity(MainActivity.class));
        FlutterEngine.onCreate = null;
    }

    private Object answer(MethodCall call) {
        // Logged before answering, so a call that throws still shows in calls.
        calls.add(call.method + " " + call.arguments);
        if (call.method.equals("loadCategory")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            // __fav serves the favourites map in insertion order; any other argument is a folder
            // id. Each row carries an empty logo.
            List<String> names = "__fav".equals(call.arguments)
                    ? new ArrayList<>(favourites.values()) : folders.get(call.arguments);
            for (String name : names) {
                Map<String, Object> row = new HashMap<>();
                row.put("name", name);
                row.put("logo", "");
                rows.add(row);
            }
            return rows;
        }
        // Otherwise the arguments are [folder id, row index, toggle flag].
        List<?> args = (List<?>) call.arguments;
        String key = args.get(0) + "/" + args.get(1);
        // With flag 1, remove drops an existing favourite, and only when nothing was removed is
        // the row's name added. Flag 0 leaves the map alone, so [10, 2, 0] only asks.
        if (((Number) args.get(2)).intValue() == 1 && favourites.remove(key) == null) {
            favourites.put(key, folders.get(args.get(0)).get(((Number) args.get(1)).intValue()));
        }
        // The answer is whether the row is a favourite after the call.
        return favourites.containsKey(key);
    }

    /** A channel logo: a small PNG file, by its URL. */
    public static String logo() {
        try {
            File file = new File(System.getProperty("java.io.tmpdir"), "live-rig-logo.png");
            // Written once into the temp directory and reused by every row and test.
            if (!file.exists()) ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
            return file.toURI().toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The UI's openPlayer call for folder heading, playing row index of its channels. */
    public void request(String heading, int index) {
        String base = StreamServer.start();
        // One stream URL and one logo per channel of the folder; row 1 of folder 10 gets
        // base/10/1/live.ts.
        List<String> urls = new ArrayList<>(), logos = new ArrayList<>();
        for (int i = 0; i < folders.get(heading).size(); i++) {
            urls.add(base + "/" + heading + "/" + i + "/live.ts");
            logos.add(logo());
        }
        Map<String, Object> args = new HashMap<>();
        args.put("channelUrls", urls);
        args.put("channelNames", folders.get(heading));
        args.put("channelSubtitles", logos);
        args.put("selectedIndex", index);
        args.put("vod", true);
        // keys and values pair each folder id with its title by position.
        args.put("keys", new ArrayList<>(folders.keySet()));
        args.put("values", Arrays.asList("أخبار", "رياضة"));
        args.put("heading", heading);
        args.put("subtitle", "بث مباشر");
        // The reply is kept, not awaited; the idle lets MainActivity handle the call and launch
        // the player.
        openReply = main.flutterEngine.ui.invokeMethod("syrotec/app", "openPlayer", args);
        idle();
    }

    /** Requests the player as the UI does and starts the activity MainActivity launched. */
    public Player4KActivity open(String heading, int index) {
        request(heading, index);
        // Takes the intent MainActivity started for a result, so the player finishes back to it.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        Player4KActivity player = start(Robolectric.buildActivity(Player4KActivity.class, intent));
        idle();
        return player;
    }

    private <T extends Activity> T start(ActivityController<T> screen) {
        // setup runs create, start and resume, then the activity is returned.
        screens.add(0, screen);
        return screen.setup().get();
    }

    /** Ends the players and the main screen, so no player keeps streaming into the next test. */
    public void close() {
        // Each activity is paused, stopped and destroyed in turn, and the looper is idled so their
        // final work runs.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        idle();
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

    /** The row view the list shows for position, once laid out. */
    public static View row(ListView list, int position) {
        // A short wait lets the list lay out its rows first.
        idleFor(50);
        // Children exist only for visible rows, so the adapter position is shifted by the first
        // visible one; a row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public String lastCall() {
        // Throws if the menu has made no call yet.
        return calls.get(calls.size() - 1);
    }
}
