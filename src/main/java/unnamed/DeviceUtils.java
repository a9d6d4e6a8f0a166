/*
 * Static helpers only: a shared HTTP client built lazily, and a low-RAM check through
 * ActivityManager.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

/** The HTTP client the players share, and whether the device counts as low on memory. */
public final class DeviceUtils {
    /** One HttpCallFactory with the default timeouts, built on first use. */
    public static final LazyValue httpClient = new LazyValue(() -> new HttpCallFactory(new HttpClientBuilder()));

    private DeviceUtils() {}

    /** True when the system reports a low-RAM device; such devices get smaller player buffers. */
    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity service counts as not low on memory.
        return manager != null && manager.isLowRamDevice();
    }
}
