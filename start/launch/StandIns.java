package launch;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;

import org.robolectric.Shadows;

/**
 * The stand-in setup shared by the start command and the tests: the HTTPS server stand-in for
 * the app's three hosts, the device key store provider, and the device identity a real device
 * would have (ANDROID_ID, the package signature).
 */
public final class StandIns {

    private static boolean started;

    private StandIns() {
    }

    /** Starts the HTTPS stand-in (unless another JVM serves port 443) and registers the key store provider. Idempotent. */
    public static synchronized void up() {
        if (started) {
            return;
        }
        // started is set before the two installs, so if one throws, later calls return at once
        // without retrying.
        started = true;
        standin.KeyStoreProvider.install();
        standin.ServerStandIn.startIfFree();
    }

    /** The device's ANDROID_ID: 16 hex digits, as Settings.Secure gives it. */
    public static final String ANDROID_ID = "5f3a9c2e71b04d86";

    /** Sets the ANDROID_ID and the package's signing certificate on the Robolectric device. */
    public static void device(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        PackageInfo info = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The whole signatures array is replaced with one entry, so every run sees the same
        // signature bytes.
        info.signatures = new Signature[] {
            new Signature("launch.StandIns device signing certificate".getBytes(StandardCharsets.UTF_8))
        };
    }
}
