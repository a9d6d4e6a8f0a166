package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.syrotec.app.MainActivity;

import io.flutter.embedding.engine.DartEndpoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import launch.Example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The UI's matchBanner call over the main screen's layout. */
@RunWith(RobolectricTestRunner.class)
public class MatchBannerHandlerTest {
    private static Object call(DartEndpoint ui, String method, Object args) {
        return ui.invokeMethod("syrotec/banner", method, args).await(5000, ShadowLooper::idleMainLooper);
    }

    @Test
    public void bannerShowsOverTheLayoutReplacesTheLastAndLeavesInTime() {
        // Frames (and so the banner's timed exit) run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Example.startMain();
        DartEndpoint ui = main.flutterEngine.ui;
        Map<String, Object> match = new HashMap<>();
        match.put("home", "Home FC");
        match.put("away", "Away FC");
        match.put("homeScore", 2);
        match.put("awayScore", "1");
        match.put("live", true);
        match.put("channel", "Sport 1");
        match.put("note", "HD");
        assertEquals(true, call(ui, "matchBanner", match));
        LinearLayout first = BannerHelper.currentBanner;
        assertSame(main.layout, first.getParent());
        List<String> texts = Example.texts(first);
        assertTrue(texts.toString(), texts.contains("2-1") && texts.contains("Home FC") && texts.contains("Away FC")
                && texts.contains("📺 Sport 1  •  HD"));

        match.remove("homeScore");
        match.put("durationMs", 1000);
        assertEquals(true, call(ui, "matchBanner", match));
        LinearLayout second = BannerHelper.currentBanner;
        assertNull(first.getParent());
        assertTrue(Example.texts(second).contains("VS"));
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(second.getParent());
        assertNull(BannerHelper.currentBanner);

        BannerHelper.layoutRef = null;
        assertEquals(false, call(ui, "matchBanner", match));
        DartEndpoint.Reply other = ui.invokeMethod("syrotec/banner", "other", null);
        other.await(5000, ShadowLooper::idleMainLooper);
        assertTrue(other.notImplemented);
    }
}
