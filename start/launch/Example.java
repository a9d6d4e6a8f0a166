/*
 * Walks through the app's main flows inside Robolectric and prints what each produces. run sets up
 * the device, the decoders and the local stream server, starts MainActivity, and then acts as the
 * UI over its engine's endpoint. It opens the player activity on a list and returns its result,
 * shows a match banner, creates an exo platform view and cycles its fit, plays a VOD URL traced by
 * MobileLiveControlsVodTrace, and pushes semantics labels that bring up a schedule sheet. The
 * setup comes first because later steps use the registered decoders and the server's base URL. The
 * static helpers also serve the tests: idleUntil waits on background playback, startMain starts
 * the activity, and find, texts and rows inspect view trees.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.syrotec.app.MainActivity;
import com.syrotec.app.Player4KActivity;
import com.veltavia.syrotec.MobileLiveControlsVodTrace;

import io.flutter.embedding.engine.DartEndpoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.StreamServer;
import unnamed.BannerHelper;
import unnamed.BridgeCallback;
import unnamed.EventBridge;
import unnamed.EvoVodHttp;
import unnamed.EvoVodPolicy;
import unnamed.ExoPlayerView;

/**
 * The start's example of the UI's calls: with the stand-ins up it starts MainActivity as the
 * activation screen does, then plays the UI's side through the engine stand-in (open the player on
 * a list and print its result, a match banner, an exo view's state and fit, a VOD trace, the
 * sports schedule sheet) and prints what happens. Runs inside a Robolectric environment.
 */
public final class Example {
    private Example() {}

    /**
     * The UI's video player plugin's player (outside code, played here): a movie or series URL that
     * EvoVodPolicy accepts plays through EvoVodHttp's factory, traced by MobileLiveControlsVodTrace.
     */
    public static final class VideoPlayer {
        public final ExoPlayer exoPlayer;
        public final boolean vodTransport;

        public VideoPlayer(Context context, String url) {
            ExoPlayer.Builder builder = new ExoPlayer.Builder(context);
            // Only a URL the policy accepts gets the custom data source factory, with its user
            // agent and a Referer header equal to the URL; any other URL plays through ExoPlayer's
            // default sources, and vodTransport records which happened.
            DataSource.Factory vod = EvoVodPolicy.useFor(url)
                    ? EvoVodHttp.create("R4K/1.0", Collections.singletonMap("Referer", url)) : null;
            vodTransport = vod != null;
            if (vodTransport) builder.setMediaSourceFactory(new DefaultMediaSourceFactory(vod));
            exoPlayer = builder.build();
            // The plugin renders into a texture of the UI.
            exoPlayer.setVideoSurface(new Surface(new SurfaceTexture(0)));
            // The trace is attached before the media item is set and prepared, so loading events
            // reach it from the start.
            MobileLiveControlsVodTrace.attach(this);
            exoPlayer.setMediaItem(MediaItem.fromUri(url));
            exoPlayer.prepare();
            exoPlayer.play();
        }

        /**
         * Detaches the trace before the player is released, the reverse of the constructor's
         * order.
         */
        public void dispose() {
            MobileLiveControlsVodTrace.detach(this);
            exoPlayer.release();
        }
    }

    /**
     * Idles the main looper in 20 ms steps of its clock (real threads load meanwhile) until done
     * holds, at most timeoutMs of real time; returns done's last answer.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        // The deadline is in real time, independent of the looper's clock, which each round
        // advances by 20 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        // done is checked before each step, so a condition that already holds returns true without
        // idling.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                // A short real sleep gives loader and playback threads time to post work between
                // looper steps.
                Thread.sleep(4);
            } catch (InterruptedException e) {
                // On interruption it restores the flag and gives up, reporting false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Starts MainActivity as the activation screen does once a playlist is active. */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit intent naming MainActivity by class within the app's package.
        Intent launch = new Intent().setClassName(app.getPackageName(), "com.syrotec.app.MainActivity");
        // setup drives the activity through creation to resume, so its engine and channels exist
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** The UI's openPlayer call's arguments for a list of stream URLs. */
    public static Map<String, Object> playerRequest(List<String> urls, int index, String category) {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("channelUrls", urls);
        List<String> names = new ArrayList<>();
        // Names are numbered from 1: two URLs give "Channel 1" and "Channel 2".
        for (int i = 0; i < urls.size(); i++) names.add("Channel " + (i + 1));
        request.put("channelNames", names);
        request.put("selectedIndex", index);
        request.put("heading", category);
        request.put("subtitle", "");
        return request;
    }

    /** Starts the player activity MainActivity asked for (Robolectric starts none by itself). */
    public static ActivityController<Player4KActivity> startRequestedPlayer(MainActivity main) {
        // Peeks, so the started intent stays queued for returnResult to take later.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Player4KActivity.class, intent).setup();
    }

    /** Hands the finished player's result back to MainActivity, as the system would. */
    public static void returnResult(MainActivity main, Activity player) {
        // Takes the queued request and delivers the player's result code and intent to
        // MainActivity as that request's result.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
    }

    public static void run() {
        StandIns.up();
        Application app = RuntimeEnvironment.getApplication();
        StandIns.device(app);
        DeviceCodecs.register();
        String base = StreamServer.start();
        MainActivity main = startMain();
        DartEndpoint ui = main.flutterEngine.ui;
        System.out.println("MainActivity up; engine stand-in channels registered");

        // 1. Open the player on a list; back in the player returns its result to the UI.
        DartEndpoint.Reply open = ui.invokeMethod("syrotec/app", "openPlayer",
                playerRequest(Arrays.asList(base + "/c1/live.ts", base + "/c2/live.ts"), 1, "sports"));
        // Idling lets MainActivity handle the call and ask for the player activity, which
        // Robolectric records but does not start.
        ShadowLooper.idleMainLooper();
        ActivityController<Player4KActivity> player = startRequestedPlayer(main);
        // Waits up to 5000 ms for playback to begin on real loading threads; the line below prints
        // the outcome either way.
        idleUntil(() -> player.get().player != null && player.get().player.isPlaying(), 5000);
        System.out.println("player playing: " + (player.get().player != null && player.get().player.isPlaying()));
        // Back finishes the player with its result, which returnResult then hands to MainActivity
        // so the openPlayer reply can complete.
        player.get().onBackPressed();
        returnResult(main, player.get());
        System.out.println("openPlayer result: " + open.await(5000, ShadowLooper::idleMainLooper));
        // Tears the player activity down through pause, stop and destroy.
        player.pause().stop().destroy();

        // 2. A match banner over the main screen.
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("home", "فريق الشرق");
        banner.put("away", "فريق الغرب");
        banner.put("homeScore", "1");
        banner.put("awayScore", "0");
        banner.put("live", true);
        banner.put("league", "الدوري التجريبي");
        banner.put("badge", "مباشر");
        // The call travels over the UI endpoint to the banner channel; on success it prints the
        // answer and, if a banner view exists, its texts.
        new EventBridge(ui, "syrotec/banner").invokeMethod("matchBanner", banner, new BridgeCallback() {
            @Override public void success(Object shown) {
                LinearLayout view = BannerHelper.currentBanner;
                System.out.println("matchBanner: " + shown + " " + (view == null ? "" : texts(view)));
            }
            @Override public void error(Object details, String code, String message) { System.out.println("matchBanner error " + code); }
            @Override public void notImplemented() { System.out.println("matchBanner not implemented"); }
        });
        // Idling runs the work the call posted on the main looper before the banner is read again.
        ShadowLooper.idleMainLooper();
        System.out.println("banner after its time: " + BannerHelper.currentBanner);

        // 3. An exo view: open a stream, its state, and fit changing the surface size.
        Map<String, Object> create = new LinkedHashMap<>();
        create.put("id", 1);
        create.put("viewType", "syrotec/exo");
        create.put("width", 320.0);
        create.put("height", 240.0);
        ui.invokeMethod("flutter/platform_views", "create", create).await(5000, ShadowLooper::idleMainLooper);
        // The created view is taken from the engine's platform-view registry by id, so its player
        // and surface can be inspected directly.
        ExoPlayerView exo = (ExoPlayerView) main.flutterEngine.platformViews.views.get(1);
        ui.invokeMethod("syrotec/exo_1", "open", Collections.singletonMap("url", base + "/c1/live.ts")).await(5000, ShadowLooper::idleMainLooper);
        // Robolectric's SurfaceView has no surface: the player gets one, as a display would give it.
        exo.player.setVideoSurface(new Surface(new SurfaceTexture(0)));
        // Waits until playback runs and the view has learned a video width from the stream.
        idleUntil(() -> exo.player.isPlaying() && exo.videoWidth > 0, 5000);
        System.out.println("exo state: " + ui.invokeMethod("syrotec/exo_1", "state", null).await(5000, ShadowLooper::idleMainLooper));
        // Applies fit values 0, 1 and 2 in turn and prints the surface view's layout size after
        // each.
        for (int fit = 0; fit < 3; fit++) {
            ui.invokeMethod("syrotec/exo_1", "fit", Collections.singletonMap("v", fit)).await(5000, ShadowLooper::idleMainLooper);
            ViewGroup.LayoutParams lp = exo.surfaceView.getLayoutParams();
            System.out.println("fit " + fit + ": surface " + lp.width + "x" + lp.height);
        }
        // Disposing by id releases the view created above.
        ui.invokeMethod("flutter/platform_views", "dispose", Collections.singletonMap("id", 1)).await(5000, ShadowLooper::idleMainLooper);

        // 4. The UI's video player plugin on a VOD URL (traced) and a live URL (refused).
        String vodUrl = base + "/movie/user/pass/live.ts";
        // Prints the policy's answer for a movie path and for a live path on the same server.
        System.out.println("policy: " + vodUrl + " -> " + EvoVodPolicy.useFor(vodUrl) + ", "
                + base + "/live/user/pass/1.ts -> " + EvoVodPolicy.useFor(base + "/live/user/pass/1.ts"));
        VideoPlayer video = new VideoPlayer(main, vodUrl);
        // Waits until the trace has logged a first_frame event, then releases the player.
        idleUntil(() -> traced("first_frame"), 5000);
        video.dispose();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvoVodTrace")) System.out.println("trace: " + item.msg);

        // 5. The sports page's semantics open the schedule sheet; back closes it.
        Map<Integer, String> labels = new LinkedHashMap<>();
        labels.put(1, "اليوم");
        labels.put(2, "باجر");
        labels.put(3, "القادمة");
        labels.put(4, "الترتيب");
        // Pushing these labels as the UI's semantics opens the schedule sheet; the wait below
        // allows up to 8000 ms for the dialog and its rows.
        ui.updateSemantics(labels);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && rows(ShadowDialog.getLatestDialog()) > 0, 8000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // If no dialog appeared in time, this step prints nothing.
        if (sheet != null) {
            ListView list = find(sheet.getWindow().getDecorView(), ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) System.out.println("match: " + list.getAdapter().getItem(i));
            // Back is sent as a down and up pair, the way a key press arrives.
            sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
            System.out.println("schedule sheet showing after back: " + sheet.isShowing());
        }
    }

    /** Whether the VOD trace has logged an event containing text. */
    public static boolean traced(String text) {
        // A substring match over every log item under the tag, so any event whose message contains
        // the text counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvoVodTrace")) if (item.msg.contains(text)) return true;
        return false;
    }

    /** The schedule rows a sheet dialog lists. */
    public static int rows(Dialog sheet) {
        // A dialog without a window lists no rows.
        ListView list = sheet.getWindow() == null ? null : find(sheet.getWindow().getDecorView(), ListView.class);
        return list == null ? 0 : list.getAdapter().getCount();
    }

    /** The first view of a type in a view tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, root before children: the root itself is checked first, and the first match
        // in child order wins.
        if (type.isInstance(root)) return type.cast(root);
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A view that is both a TextView and a ViewGroup contributes its own text before its
        // children's, which are visited in index order.
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
