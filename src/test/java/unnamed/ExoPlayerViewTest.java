package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
    private DartEndpoint ui;

    private DartEndpoint.Reply call(String channel, String method, Object args) {
        DartEndpoint.Reply reply = ui.invokeMethod(channel, method, args);
        reply.await(5000, ShadowLooper::idleMainLooper);
        return reply;
    }

    private int[] fit(ExoPlayerView exo, Object mode) {
        call("syrotec/exo_3", "fit", Collections.singletonMap("v", mode));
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
        assertEquals(3, call("flutter/platform_views", "create", create).value);
        ExoPlayerView exo = (ExoPlayerView) main.flutterEngine.platformViews.views.get(3);
        assertSame(main.flutterView, exo.container.getParent());

        call("syrotec/exo_3", "open", Collections.singletonMap("url", base + "/c1/live.ts"));
        assertTrue(Example.idleUntil(() -> exo.player.isPlaying() && exo.videoWidth > 0, 10000));
        Map<?, ?> state = (Map<?, ?>) call("syrotec/exo_3", "state", null).value;
        assertEquals(true, state.get("playing"));
        assertEquals(exo.videoWidth, state.get("w"));
        assertTrue((Integer) state.get("h") > 0 && (Long) state.get("pos") >= 0);
        assertNull(state.get("error"));

        int side = exo.container.getWidth();
        assertEquals(side, exo.container.getHeight());
        int[] contain = fit(exo, 0), cover = fit(exo, 1), fill = fit(exo, 2);
        int[] wide = exo.aspectRatio > 1 ? new int[]{0, 1} : new int[]{1, 0};
        assertEquals(side, contain[wide[0]]);
        assertTrue(contain[wide[1]] < side);
        assertEquals(side, cover[wide[1]]);
        assertTrue(cover[wide[0]] > side);
        assertEquals(side, fill[0]);
        assertEquals(side, fill[1]);
        assertEquals("exo", call("syrotec/exo_3", "fit", Collections.singletonMap("v", 1.0)).errorCode);

        call("flutter/platform_views", "dispose", Collections.singletonMap("id", 3));
        assertNull(exo.container.getParent());
        assertTrue(call("syrotec/exo_3", "state", null).notImplemented);
    }
}
