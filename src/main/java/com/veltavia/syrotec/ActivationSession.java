/*
 * Keeps a single per-process watcher that decides when the activation screen must be shown for the
 * active playlist. Each time a tracked activity resumes, the main thread runs `poll`. A `poll`
 * opens the activation screen at once if manual re-authentication is flagged or the playlist is
 * already blocked. Otherwise it runs one server check on a worker thread and schedules the next
 * poll with backoff. `check` stores the server's verdict as blocked/reason or accepted epoch keys
 * under `LOCK`, and `accepted` clears them. A preference listener turns a change of the active id
 * from valid to empty into a logout that forces manual re-authentication.
 */
package com.veltavia.syrotec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

public final class ActivationSession implements Application.ActivityLifecycleCallbacks {
    /**
     * Guards creation of the singleton and serializes the read-then-write of the accepted and
     * blocked keys between `check` and `accepted`.
     */
    private static final Object LOCK = new Object();
    private static ActivationSession instance;

    private final Context app;
    private final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread means network checks never overlap, and `busy` keeps polls from
     * queuing extra checks behind a running one.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicBoolean busy = new AtomicBoolean();
    /**
     * Order of decisions: the manual flag comes first, so it works even when no playlist is
     * active. Then the id format, then the cached block, and only then a network check.
     */
    private final Runnable poll = new Runnable() {
        @Override public void run() {
            Activity activity = foreground.get();
            // While `opening` is set the activation screen is being launched, so polling pauses
            // until a resume clears it.
            if (activity == null || activity.isFinishing() || activity.isDestroyed() || opening) return;
            String playlist = active(app);
            if (manualRequired(app)) {
                showManualActivation(activity);
                return;
            }
            // Ids other than "es-" plus 32 lowercase hex return without rescheduling, so polling
            // stops until the next resume or logout.
            if (!playlist.matches("es-[a-f0-9]{32}")) return;
            // A block already stored opens the activation screen without any network call.
            if (blocked(app, playlist)) {
                showActivation(activity, playlist);
                return;
            }
            // If a check is already running this poll simply ends; that check's callback schedules
            // the next poll.
            if (!busy.compareAndSet(false, true)) return;
            worker.execute(() -> {
                boolean success = false;
                try {
                    // `check` returns normally without contacting the server when the device id is
                    // malformed, and that counts as success here.
                    check(app, playlist);
                    success = true;
                } catch (Exception ignored) {}
                finally {
                    // `busy` is cleared before the result is posted, so a poll that runs in
                    // between may start a new check.
                    busy.set(false);
                }
                final boolean checked = success;
                ui.post(() -> {
                    // Success resets the delay to 20000 ms. A failure doubles it within
                    // 40000..120000, so from 20000 it goes 40000, 80000, then 120000 (160000
                    // clamped), and stays there.
                    retryDelay = checked ? 20000L : Math.min(120000L, Math.max(40000L, retryDelay * 2L));
                    Activity current = foreground.get();
                    if (current == null || current.isFinishing() || current.isDestroyed()) return;
                    // Preferences may have changed during the network call, so the screen opens
                    // only if this playlist is still active and now blocked.
                    if (playlist.equals(active(app)) && blocked(app, playlist)) {
                        showActivation(current, playlist);
                        return;
                    }
                    // Removing first keeps at most one pending poll.
                    ui.removeCallbacks(poll);
                    ui.postDelayed(poll, retryDelay);
                });
            });
        }
    };
    /**
     * Weak reference, so the tracked activity is not kept alive after it goes away.
     */
    private WeakReference<Activity> foreground = new WeakReference<>(null);
    private long retryDelay = 20000L;
    /**
     * Previous active id, compared by the listener to detect the valid-to-empty transition.
     */
    private String lastActive = "";
    private boolean opening;

    /**
     * Kept in a field because `SharedPreferences` does not hold a strong reference to registered
     * listeners; otherwise it could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener activeListener;

    private ActivationSession(Context context) {
        app = context.getApplicationContext();
        lastActive = active(app);
        // An active valid id at startup records that a managed session has existed, which
        // `observeLogin` relies on later.
        if (lastActive.matches("es-[a-f0-9]{32}")) rememberManaged(app);
        activeListener = (preferences, key) -> {
            // A null key is delivered when the preferences are cleared, which can also empty the
            // active id.
            if (!("flutter.active".equals(key) || key == null)) return;
            String current = active(app);
            // Logout means a valid id became empty. The flags are marked and a poll runs at once;
            // the poll sees `manual_required` and opens the activation screen.
            if (lastActive.matches("es-[a-f0-9]{32}") && current.isEmpty()) {
                markLogout(app);
                ui.removeCallbacks(poll);
                ui.post(poll);
            }
            lastActive = current;
        };
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(activeListener);
    }

    public static void install(Context context) {
        RemoteSync.install(context);
        // `RemoteSync.install` runs first for every caller, null included. The watcher itself is
        // installed only for one package name and only once.
        if (context == null || !"com.rowwad.tv4k".equals(context.getPackageName())) return;
        synchronized (LOCK) {
            if (instance != null) return;
            Context application = context.getApplicationContext();
            // Lifecycle callbacks can only be registered on an `Application`.
            if (!(application instanceof Application)) return;
            instance = new ActivationSession(application);
            ((Application) application).registerActivityLifecycleCallbacks(instance);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("adam_activation_session", Context.MODE_PRIVATE);
    }
    private static String active(Context context) {
        return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.active", "");
    }
    public static boolean manualRequired(Context context) {
        return prefs(context).getBoolean("manual_required", false);
    }
    public static void rememberManaged(Context context) {
        prefs(context).edit().putBoolean("managed_seen", true).apply();
    }
    private static void markLogout(Context context) {
        // Written with `commit`, a synchronous write whose result is ignored here.
        prefs(context).edit()
                .putBoolean("manual_required", true)
                .putBoolean("logout_pending", true)
                .commit();
    }

    /**
     * An empty active id after a managed session was seen counts as a logout.
     */
    public static void observeLogin(Context context) {
        if (active(context).isEmpty() && prefs(context).getBoolean("managed_seen", false))
            markLogout(context);
    }
    /**
     * Blocked means a stored epoch greater than zero. A block recorded with epoch 0 reads as not
     * blocked.
     */
    public static boolean blocked(Context context, String playlistId) {
        return playlistId != null && !playlistId.isEmpty() && prefs(context).getLong("blocked." + playlistId, 0L) > 0L;
    }

    public static boolean expired(Context context, String playlistId) {
        // The reason string comes from the server response saved by `check`.
        return "subscription_expired".equals(prefs(context).getString("reason." + playlistId, ""));
    }

    /**
     * One commit records the epoch and clears the block, reason and logout flags, so readers never
     * see a partial state. It throws if the write fails.
     */
    public static void accepted(Context context, String playlistId, long epoch) throws Exception {
        synchronized (LOCK) {
            if (!prefs(context).edit()
                    .putLong("accepted." + playlistId, epoch)
                    .remove("blocked." + playlistId)
                    .remove("reason." + playlistId)
                    .remove("manual_required")
                    .remove("logout_pending")
                    .putBoolean("managed_seen", true)
                    .commit())
                throw new Exception("session_storage");
        }
    }

    /**
     * Returns true if the playlist was already blocked or became blocked after a check. A failed
     * check falls back to the stored state.
     */
    public static boolean preflight(Context context, String playlistId) {
        if (playlistId == null || !playlistId.matches("es-[a-f0-9]{32}")) return false;
        if (blocked(context, playlistId)) return true;
        try {
            check(context, playlistId);
        } catch (Exception ignored) {}
        return blocked(context, playlistId);
    }

    private void showManualActivation(Activity activity) {
        // `opening` and the activation-activity test stop the screen from being stacked.
        // `NEW_TASK` with `CLEAR_TASK` replaces the whole task.
        if (opening || activity instanceof ActivationActivity) return;
        opening = true;
        ui.removeCallbacks(poll);
        try {
            activity.startActivity(new Intent(activity, ActivationActivity.class)
                    .putExtra("session_reauth", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } catch (RuntimeException ignored) {
            // If the launch throws, the flag is reset and polling resumes in 20000 ms.
            opening = false;
            ui.postDelayed(poll, 20000L);
        }
    }

    private void showActivation(Activity activity, String playlistId) {
        // The block is checked again here because it may have been cleared since the caller
        // decided.
        if (opening || activity instanceof ActivationActivity
                || !playlistId.equals(active(app)) || !blocked(app, playlistId)) return;
        opening = true;
        ui.removeCallbacks(poll);
        try {
            activity.startActivity(new Intent(activity, ActivationActivity.class).putExtra("session_reauth", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } catch (RuntimeException ignored) {
            opening = false;
            ui.postDelayed(poll, 20000L);
        }
    }

    private static void check(Context context, String playlistId) throws Exception {
        String deviceId = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.deviceId", "");
        // Without a 32-hex-digit device id no request is made and the method returns normally.
        if (!deviceId.matches("[a-fA-F0-9]{32}")) return;
        // The first 12 hex digits become a colon-separated address, e.g. "0123456789ab…" gives
        // "01:23:45:67:89:AB".
        String hex = deviceId.substring(0, 12).toUpperCase(Locale.US);
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) mac.append(':');
            mac.append(hex, i, i + 2);
        }
        JSONObject body = new JSONObject()
                .put("deviceId", deviceId)
                .put("mac", mac.toString())
                .put("token", existingToken(context))
                .put("protocol", 1)
                .put("playlistId", playlistId);
        HttpURLConnection connection = (HttpURLConnection) new URL("https://panel.example/a/activation/session").openConnection();
        try {
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(6000);
            // Redirects are not followed, so a 3xx response fails the 200 test below.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "R4K/1.0");
            byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(payload);
            }
            if (connection.getResponseCode() != 200) throw new Exception("session_http");
            String text;
            try (InputStream input = connection.getInputStream(); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[2048];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    // The response is capped at 16384 bytes; a larger body throws before parsing.
                    if (output.size() + count > 16384) throw new Exception("session_size");
                    output.write(buffer, 0, count);
                }
                text = new String(output.toByteArray(), StandardCharsets.UTF_8);
            }
            JSONObject response = new JSONObject(text);
            // The stored accepted epoch is read and updated under `LOCK`, so `accepted` cannot
            // interleave with this decision.
            synchronized (LOCK) {
                long epoch = response.optLong("epoch", 0L);
                long accepted = prefs(context).getLong("accepted." + playlistId, 0L);
                if (SessionDecision.revoke(response.optBoolean("ok"), playlistId,
                        response.optString("playlistId"), response.optString("state"), epoch, accepted)) {
                    // When `SessionDecision.revoke` returns true, the response epoch and reason
                    // are stored as the block for this playlist.
                    if (!prefs(context).edit()
                            .putLong("blocked." + playlistId, epoch)
                            .putString("reason." + playlistId, response.optString("reason", ""))
                            .commit()) throw new Exception("session_storage");
                } else if (response.optBoolean("ok")
                        && playlistId.equals(response.optString("playlistId"))
                        && "active".equals(response.optString("state"))
                        && epoch > accepted && !blocked(context, playlistId)) {
                    prefs(context).edit().putLong("accepted." + playlistId, epoch).commit();
                }
            }
        } finally {
            // Disconnect runs on every path, including the exceptions above.
            connection.disconnect();
        }
    }

    /**
     * The stored value is Base64 of a 12-byte GCM nonce followed by ciphertext and a 16-byte tag.
     * At least 29 bytes means 12 + 16 + one byte of data.
     */
    private static String existingToken(Context context) throws Exception {
        String stored = context.getSharedPreferences("adam_activation", Context.MODE_PRIVATE).getString("token", null);
        if (stored == null) throw new Exception("no_token");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android key store has to be loaded with a null parameter before keys can be fetched.
        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey("syrotec.activation.v1", null);
        if (key == null) throw new Exception("no_key");
        byte[] raw = Base64.decode(stored, Base64.NO_WRAP);
        if (raw.length < 29) throw new Exception("token_format");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, raw, 0, 12));
        return new String(cipher.doFinal(raw, 12, raw.length - 12), StandardCharsets.UTF_8);
    }

    @Override public void onActivityCreated(Activity activity, Bundle saved) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {
        // Resuming the activation screen only clears `opening`; it is neither tracked nor polled.
        if (activity instanceof ActivationActivity) {
            opening = false;
            return;
        }
        // Only activities whose class is under "com.syrotec.app." are tracked. ActivationActivity
        // only clears the opening flag.
        if (!activity.getClass().getName().startsWith("com.syrotec.app.")) return;
        // Tracking the new activity and posting immediately replaces any pending delayed poll.
        foreground = new WeakReference<>(activity);
        opening = false;
        ui.removeCallbacks(poll);
        ui.post(poll);
    }
    @Override public void onActivityPaused(Activity activity) {
        // Polling stops only when the tracked activity leaves, not when some other activity does.
        if (foreground.get() == activity) {
            foreground.clear();
            ui.removeCallbacks(poll);
        }
    }
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    @Override public void onActivityDestroyed(Activity activity) {
        if (foreground.get() == activity) {
            foreground.clear();
            ui.removeCallbacks(poll);
        }
    }
}
