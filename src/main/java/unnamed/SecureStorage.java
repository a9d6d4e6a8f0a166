/*
 * Holds the state of the secure store for one set of options and runs its steps in order. prepare
 * fills in the preferences once and then hands on to the next listener. execute then supplies the
 * data cipher, which it builds lazily and keeps in a field. withLock runs a step on a StorageLock,
 * recoverFromError decides whether a failed read drops its entry, and deleteAll and the two device
 * checks work on the installed preferences and the system services.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The secure storage of one set of options: its preferences file (installed once the key recovery
 * step has run), its data cipher (made on first use), and the steps the plugin's calls run on it.
 */
public final class SecureStorage {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public final Context context;
    public final Options options;
    /** The data's preferences; null until the storage is prepared. */
    public SharedPreferences preferences;
    private DataCipher cipher;

    public SecureStorage(Context context, Options options) {
        this.context = context;
        this.options = options;
    }

    /** Prepares the storage once (key recovery, then the preferences under the lock) and continues with next. */
    public void prepare(ResultListener next) {
        // Once preferences is set the storage is ready, so later calls skip the dispatcher and
        // continue at once with a null result.
        if (preferences != null) {
            next.onSuccess(null);
            return;
        }
        new PluginDispatcher(this, options, next, 16, false).onSuccess(null);
    }

    /** Runs a task with the data cipher, made first if needed (or again when reloadCipher is set). */
    public void execute(ResultListener task, boolean reloadCipher) {
        DataCipher ready;
        try {
            if (cipher == null || reloadCipher) {
                // Only a successful build replaces the field: if createEngine throws, cipher keeps
                // its previous value (null on first use) and the task gets the exception.
                cipher = new MatchBannerHandler(Engine.isCbc(options.cipherName) ? 18 : 23).createEngine(context, options);
            }
            ready = cipher;
        } catch (Exception e) {
            task.onFailure(e);
            return;
        }
        // Called outside the try, so an exception thrown by the task's own onSuccess reaches the
        // caller instead of the task's onFailure.
        task.onSuccess(ready);
    }

    /** Runs the continuation while holding the lock; a runtime failure goes to its onFailure. */
    public void withLock(StorageLock lock, ResultListener continuation) {
        lock.lock();
        try {
            continuation.onSuccess(null);
        } catch (RuntimeException e) {
            // Only runtime exceptions are rerouted; an exception thrown by onFailure itself still
            // propagates, after finally has released the lock.
            continuation.onFailure(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * After a failed decrypt: with resetOnError the unreadable entry is dropped and the caller may
     * retry once; otherwise the failure stands.
     */
    public static boolean recoverFromError(SecureStorage storage, String action, String key, Exception e) {
        Log.w("SecureStorage", action + " failed for " + key, e);
        if (!storage.options.resetOnError) {
            return false;
        }
        // commit writes synchronously and returns whether the removal was stored; that boolean is
        // what permits the single retry.
        return storage.preferences.edit().remove(key).commit();
    }

    /** Removes every value stored under this storage's key prefix. */
    public void deleteAll() {
        // The underscore is part of the prefix: with keyPrefix "app", "app_token" is removed, but
        // "apple" and "app" are kept.
        String prefix = options.keyPrefix + "_";
        SharedPreferences.Editor editor = preferences.edit();
        // The keys are copied into a list before the loop; removals collect in one editor and take
        // effect only at the commit below.
        for (String key : new ArrayList<>(preferences.getAll().keySet())) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public boolean isDeviceSecure() {
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        // True when a PIN, pattern or password protects the device; a missing service counts as
        // not secure.
        return keyguard != null && keyguard.isDeviceSecure();
    }

    public boolean isBiometricAvailable() {
        // BiometricManager.canAuthenticate(int) exists only from API 30 (R), so older releases
        // always report no strong biometrics.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            return false;
        }
        BiometricManager biometrics = context.getSystemService(BiometricManager.class);
        return biometrics != null && biometrics.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
