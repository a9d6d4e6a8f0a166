/*
 * A static wrapper around Trace.isEnabled; callers must be on API 29 or later.
 */
package unnamed;

import android.os.Trace;

/** Asks the platform whether tracing is on, through the API that exists from Android 10 (API 29). */
public final class TraceApi29 {
    private TraceApi29() {}

    public static boolean isEnabled() {
        return Trace.isEnabled();
    }
}
