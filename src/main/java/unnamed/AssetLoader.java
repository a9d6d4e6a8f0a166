/*
 * startInitialization must run before lookupKeyForAsset, which otherwise throws
 * IllegalStateException. Both are synchronized on the loader, so a lookup never sees a half-set
 * state. The first call reads the package's metadata and keeps the two configured names and the
 * native library folder in applicationInfo. started blocks repeated reads, and initialized is set
 * only after the read succeeded.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * Finds the UI's assets inside the app: on start it reads from the manifest's metadata where the
 * UI's library and asset folder are (kind-12 application info; "flutter_assets" by default), and
 * then maps an asset name to its path in the app's assets.
 */
public final class AssetLoader {
    static final String LIBRARY_KEY = "io.flutter.embedding.engine.loader.FlutterLoader.aot-shared-library-name";
    static final String ASSETS_KEY = "io.flutter.embedding.engine.loader.FlutterLoader.flutter-assets-dir";

    public boolean initialized;
    public boolean started;
    public FlutterJNI flutterJni;
    public ExecutorService executorService;
    /** Kind 12: `first` the library name, `second` the asset folder, `third` the library folder. */
    public PluginDispatcher applicationInfo;

    /** Reads the application info once; later calls keep it. */
    public synchronized void startInitialization(Context context) {
        if (started) return;
        started = true;
        Context appContext = context.getApplicationContext();
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Missing metadata leaves both configured names null.
            applicationInfo = new PluginDispatcher(metaData == null ? null : metaData.getString(LIBRARY_KEY),
                    metaData == null ? null : metaData.getString(ASSETS_KEY), info.nativeLibraryDir);
        } catch (PackageManager.NameNotFoundException e) {
            // Reset so that a later call can try again after the package lookup failed.
            started = false;
            throw new IllegalStateException(e);
        }
        initialized = true;
    }

    /** The asset's path in the app's assets, e.g. "flutter_assets/videos/a.mp4". */
    public synchronized String lookupKeyForAsset(String asset) {
        if (!initialized) throw new IllegalStateException("startInitialization must be called first");
        // The folder comes from the one stored application info, so every lookup uses the first
        // successful read.
        return applicationInfo.second + File.separator + asset;
    }
}
