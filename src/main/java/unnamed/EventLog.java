package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** The player's recent playback events (the last 50, with their uptime), also written to the log. */
public final class EventLog {
    public static final int CAPACITY = 50;
    private final ArrayDeque<String> entries = new ArrayDeque<>();

    public synchronized void add(String event) {
        if (entries.size() == CAPACITY) entries.removeFirst();
        entries.addLast(SystemClock.uptimeMillis() + " " + event);
        Log.i("R4KPlayer", event);
    }

    public synchronized List<String> entries() {
        return new ArrayList<>(entries);
    }
}
