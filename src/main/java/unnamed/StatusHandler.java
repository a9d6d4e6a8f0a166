/*
 * Shows reconnect progress on the player screen and, for the live menu, fetches a folder's
 * channels from the UI. loadCategory turns the UI's asynchronous reply into a list of Channel
 * pairs, and every failure path ends in a null callback. reconnecting writes the attempt counter
 * into the title and schedules a TitleHideTask.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

import com.syrotec.app.Player4KActivity;

/**
 * Status lines of the player screen, picked by kind: kind 0 is the live menu's source of folder
 * channels; kind 2 tells of the main stream's reconnect attempts, kind 3 of the commentary
 * stream's, both in the title view for 3.5 s.
 */
public final class StatusHandler {
    public final Player4KActivity activity;
    public final int kind;

    public StatusHandler(Player4KActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * Kind 0, the live menu's channel source: asks the UI over CanonicalBridge ("loadCategory" with
     * the folder id) for a folder's channels, a list of maps with "name" and "logo", and hands
     * callback the channels as (name, logo) pairs, or null when the UI has none to give.
     */
    public void loadCategory(String category, UnaryFunction callback) {
        EventBridge channel = CanonicalBridge.channel;
        // Without a registered channel there is no UI to ask, so the callback gets null at once.
        if (channel == null) {
            callback.apply(null);
            return;
        }
        channel.invokeMethod("loadCategory", category, new BridgeCallback() {
            @Override public void success(Object result) {
                if (!(result instanceof java.util.List)) {
                    callback.apply(null);
                    return;
                }
                java.util.ArrayList pairs = new java.util.ArrayList();
                for (Object item : (java.util.List) result) {
                    // Each element must be a Map, or the cast throws inside success.
                    java.util.Map row = (java.util.Map) item;
                    pairs.add(new Channel(row.get("name"), row.get("logo")));
                }
                callback.apply(pairs);
            }
            @Override public void error(Object details, String code, String message) { callback.apply(null); }
            @Override public void notImplemented() { callback.apply(null); }
        });
    }

    public void reconnecting(int attempt, int maxAttempts) {
        Player4KActivity a = activity;
        if (a.title == null) return;
        // Kind 3 gets the commentary text; every other kind gets the general one.
        String what = kind == 3 ? "جارٍ إعادة اتصال التعليق" : "جارٍ إعادة الاتصال";
        a.title.setText(what + " (" + attempt + "/" + maxAttempts + ")");
        a.title.setVisibility(View.VISIBLE);
        // Earlier hide tasks are dropped first, so the title stays for 3.5 s after the latest
        // attempt; for attempt 2 of 5 the text ends in " (2/5)".
        a.mainHandler.removeCallbacksAndMessages(Player4KActivity.titleToken);
        a.mainHandler.postAtTime(new TitleHideTask(a, 0), Player4KActivity.titleToken, SystemClock.uptimeMillis() + 3500L);
    }
}
