/*
 * Drives the banner channel the way the UI does and checks what each call answers, what the main
 * screen's layout holds when the reply arrives, and what is left once the main looper drains. show
 * wraps one invokeMethod and appends entries to a shared list, so the test reads outcomes by fixed
 * index. The test relies on BannerHelper's static fields being shared with the handler:
 * currentBanner tells which banner is up, and clearing layoutRef takes away the layout a banner
 * attaches to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.syrotec.app.MainActivity;

import io.flutter.embedding.engine.DartEndpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import launch.Example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The UI's matchBanner call over the main screen's layout. */
@RunWith(RobolectricTestRunner.class)
public class MatchBannerHandlerTest {
    /**
     * Sends matchBanner; its reply (which comes before the banner's animations and timed exit run)
     * records the answer, the banner on screen and the layout's child count at that moment.
     */
    private static void show(DartEndpoint ui, String method, Object args, List<Object> seen, MainActivity main) {
        // A success appends exactly three entries, so two successful calls fill indexes 0 to 5 and
        // the next call starts at index 6.
        new EventBridge(ui, "syrotec/banner").invokeMethod(method, args, new BridgeCallback() {
            @Override public void success(Object result) {
                seen.add(result);
                seen.add(BannerHelper.currentBanner);
                seen.add(main.layout.getChildCount());
            }
            // An error or a not-implemented answer appends a single entry, which changes the
            // indexes of everything recorded after it.
            @Override public void error(Object details, String code, String message) { seen.add(code); }
            @Override public void notImplemented() { seen.add("notImplemented"); }
        });
    }

    @Test
    public void bannerShowsOverTheLayoutReplacesTheLastLeavesInTimeAndNeedsALayout() {
        MainActivity main = Example.startMain();
        DartEndpoint ui = main.flutterEngine.ui;
        Map<String, Object> match = new HashMap<>();
        match.put("home", "Home FC");
        match.put("away", "Away FC");
        // homeScore is an int and awayScore a string, yet the banner shows "2-1", so the handler
        // accepts either form for a score.
        match.put("homeScore", 2);
        match.put("awayScore", "1");
        match.put("live", true);
        match.put("channel", "Sport 1");
        match.put("note", "HD");
        List<Object> seen = new ArrayList<>();
        show(ui, "matchBanner", match, seen, main);
        // The copy without homeScore makes the second banner show "VS" in place of a score, as
        // checked at seen.get(4).
        Map<String, Object> next = new HashMap<>(match);
        next.remove("homeScore");
        show(ui, "matchBanner", next, seen, main);
        // Idling the main looper runs the pending animations and the timed exit, so the checks
        // below see the state after the banner has gone.
        ShadowLooper.idleMainLooper();

        assertEquals(true, seen.get(0));
        List<String> texts = Example.texts((LinearLayout) seen.get(1));
        assertTrue(texts.toString(), texts.contains("2-1") && texts.contains("Home FC") && texts.contains("Away FC")
                && texts.contains("📺 Sport 1  •  HD"));
        // The second replaced the first: the view and one banner, never two.
        assertEquals(true, seen.get(3));
        assertTrue(Example.texts((LinearLayout) seen.get(4)).contains("VS"));
        // Two children at each reply means the layout's own child plus exactly one banner; after
        // the exit the count drops back to 1.
        assertEquals(2, seen.get(2));
        assertEquals(2, seen.get(5));
        // Its time over, the banner has left the layout.
        assertNull(BannerHelper.currentBanner);
        assertEquals(1, main.layout.getChildCount());

        // With no layout to attach to, the handler answers false (index 6) instead of showing a
        // banner.
        BannerHelper.layoutRef = null;
        show(ui, "matchBanner", match, seen, main);
        show(ui, "other", match, seen, main);
        ShadowLooper.idleMainLooper();
        assertEquals(false, seen.get(6));
        // The unknown method is read from the list's end, so the check holds however many entries
        // the calls before it added.
        assertEquals("notImplemented", seen.get(seen.size() - 1));
    }
}
