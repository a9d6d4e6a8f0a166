/*
 * Plays the UI's side of a platform view: it asks MainActivity's engine to create an exo view,
 * drives it over that view's own method channel, and inspects the ExoPlayerView behind it. The
 * view streams from a local stream server, reports its state, resizes its surface for three fit
 * modes inside a square container, and stops answering once disposed. call waits through
 * Example.idleUntil until the bridge answers, so each step sees the effects of the one before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.ViewGroup;

import com.syrotec.app.MainActivity;

import io.flutter.embedding.engine.DartEndpoint;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import launch.DeviceCodecs;
import launch.Example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StreamServer;

/** The exo platform view the UI creates on MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerViewTest {
    /**
     * The engine's UI endpoint, set in the test before call is used.
     */
    private DartEndpoint ui;
    private ExoPlayerView exo;

    /** The UI's call: {value or error code, the player's isPlaying when the answer came, outcome}. */
    private Object[] call(String channel, String method, Object args) {
        Object[] out = new Object[3];
        new EventBridge(ui, channel).invokeMethod(method, args, new BridgeCallback() {
            @Override public void success(Object result) {
                out[0] = result;
                // isPlaying is read inside the callback, so it can be compared with the playing
                // flag of that same answer.
                out[1] = exo == null ? null : exo.player.isPlaying();
                out[2] = "success";
            }
            @Override public void error(Object details, String code, String message) { out[0] = code; out[2] = "error"; }
            @Override public void notImplemented() { out[2] = "notImplemented"; }
        });
        // Fails the test if no answer arrives within 5000 ms.
        assertTrue(Example.idleUntil(() -> out[2] != null, 5000));
        return out;
    }

    private int[] fit(Object mode) {
        call("syrotec/exo_3", "fit", Collections.singletonMap("v", mode));
        // The resize is applied on the main looper, so the looper is run before the layout params
        // are read.
        ShadowLooper.idleMainLooper();
        ViewGroup.LayoutParams lp = exo.surfaceView.getLayoutParams();
        return new int[]{lp.width, lp.height};
    }

    @Test
    public void exoViewPlaysAStreamAnswersStateAndFitResizesTheSurface() {
        DeviceCodecs.register();
        String base = StreamServer.start();
        MainActivity main = Example.startMain();
        ui = main.flutterEngine.ui;
        Map<String, Object> create = new HashMap<>();
        create.put("id", 3);
        create.put("viewType", "syrotec/exo");
        create.put("width", 200.0);
        create.put("height", 200.0);
        // The create answer is the view id, 3, which also names the view's method channel.
        assertEquals(3, call("flutter/platform_views", "create", create)[0]);
        exo = (ExoPlayerView) main.flutterEngine.platformViews.views.get(3);
        assertSame(main.flutterView, exo.container.getParent());

        call("syrotec/exo_3", "open", Collections.singletonMap("url", base + "/c1/live.ts"));
        // Robolectric's SurfaceView has no surface: the test gives the player one, as a display would.
        exo.player.setVideoSurface(new Surface(new SurfaceTexture(0)));
        // Allows up to 10 s for playback to start and for the first video size to be known.
        assertTrue(Example.idleUntil(() -> exo.player.isPlaying() && exo.videoWidth > 0, 10000));
        Object[] answer = call("syrotec/exo_3", "state", null);
        Map<?, ?> state = (Map<?, ?>) answer[0];
        assertEquals(answer[1], state.get("playing"));
        assertEquals(exo.videoWidth, state.get("w"));
        assertTrue((Integer) state.get("h") > 0 && (Long) state.get("pos") >= 0 && (Long) state.get("dur") > 0);
        assertNull(state.get("error"));

        int side = exo.container.getWidth();
        assertEquals(side, exo.container.getHeight());
        // Modes 0, 1 and 2 are contain, cover and fill, each read back as width and height.
        int[] contain = fit(0), cover = fit(1), fill = fit(2);
        // wide holds first the index of the dimension the video fills under contain. For a 16:9
        // video, aspect above 1, contain gives width (0) equal to side and a smaller height (1),
        // while cover gives height equal to side and an overflowing width.
        int[] wide = exo.aspectRatio > 1 ? new int[]{0, 1} : new int[]{1, 0};
        assertEquals(side, contain[wide[0]]);
        assertTrue(contain[wide[1]] < side);
        assertEquals(side, cover[wide[1]]);
        assertTrue(cover[wide[0]] > side);
        assertEquals(side, fill[0]);
        assertEquals(side, fill[1]);
        // A double mode is not taken as a fit mode; the answer carries exo instead of a resize.
        assertEquals("exo", call("syrotec/exo_3", "fit", Collections.singletonMap("v", 1.0))[0]);

        call("flutter/platform_views", "dispose", Collections.singletonMap("id", 3));
        assertNull(exo.container.getParent());
        // After dispose the view's channel has no handler left.
        assertEquals("notImplemented", call("syrotec/exo_3", "state", null)[2]);
    }
}
