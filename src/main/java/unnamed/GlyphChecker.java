/*
 * paint belongs to each instance. The thread-local builder is shared across instances but not
 * across threads.
 */
package unnamed;

import android.graphics.Paint;

/** Asks the font, through a Paint, whether it draws a sequence; the builder is reused per thread. */
public final class GlyphChecker {
    public static final ThreadLocal STRING_BUILDER = new ThreadLocal();
    public final Paint paint = new Paint();
}
