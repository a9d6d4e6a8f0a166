/*
 * Each add writes one line at info level under TAG. Nothing is kept in memory.
 */
package unnamed;

import android.util.Log;

/** The player's playback event log (errors, stalls, formats, dropped frames), written to the system log. */
public final class EventLog {
    public static final String TAG = "R4KPlayer";

    public void add(String event) {
        Log.i(TAG, event);
    }
}
