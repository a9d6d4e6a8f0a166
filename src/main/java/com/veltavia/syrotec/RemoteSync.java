/*
 * Watches which activity is in the foreground and, while an eligible screen is showing, polls the
 * activation server for a reload command on one background thread, then acts on the answer on the
 * main thread. The lifecycle callbacks set or clear the weak reference to the watched activity and
 * bump a generation counter, so a poll result is applied only if the same activity is still
 * current and no resume or pause happened in between. A command with a sequence newer than the
 * stored applied one starts the reload screen. The exception is when the refreshed playlist
 * matches the recorded activation: the sequence is then marked applied and acknowledged without
 * reloading. Acknowledgement state kept in shared preferences is sent with a later poll and
 * cleared once that request succeeds.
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
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

public final class RemoteSync implements Application.ActivityLifecycleCallbacks {
    /**
     * Singleton set by install and registered for lifecycle callbacks; once set, later install
     * calls do nothing.
     */
    private static RemoteSync instance;
    private final Context app;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Allows at most one network poll in flight; a poll that finds it set returns without
     * rescheduling itself.
     */
    private final AtomicBoolean busy = new AtomicBoolean();
    private WeakReference<Activity> current = new WeakReference<>(null);
    /**
     * Poll interval in ms: 6 s after a successful poll, and on failure doubled and clamped to
     * 12–60 s, so failures from 6000 give 12000, 24000, 48000, then 60000.
     */
    private long delay = 6_000L;
    /**
     * Bumped on every resume and on pause of the watched activity, so a poll result that arrives
     * after either is treated as stale.
     */
    private long generation;
    /**
     * True while the reload screen is being launched, which keeps polls from running until the
     * next eligible resume clears it.
     */
    private boolean opening;

    private RemoteSync(Context app) { this.app = app.getApplicationContext(); }

    /**
     * Installs only for a non-null context whose package name equals the fixed value and whose
     * application context is an Application.
     */
    public static synchronized void install(Context c) {
        if (c == null || instance != null || !c.getPackageName().equals("com.rowwad.tv4k")
            || !(c.getApplicationContext() instanceof Application)) return;
        instance = new RemoteSync(c);
        ((Application) c.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
    }

    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("evo_remote_refresh", Context.MODE_PRIVATE);
    }

    /**
     * Returns the active playlist id stored on the Flutter side, or an empty string when none is
     * stored.
     */
    static String active(Context c) {
        return c.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.active", "");
    }

    /**
     * Records the just-activated playlist's id, session epoch, fingerprint and elapsed-realtime
     * stamp; commit writes synchronously, and any failure, such as a missing field, silently skips
     * the record.
     */
    public static void noteActivation(Context c, JSONObject p) {
        try {
            prefs(c).edit().putString("fresh_id", p.getString("id"))
                .putLong("fresh_epoch", p.getLong("sessionEpoch"))
                .putString("fresh_hash", fingerprint(p))
                .putLong("fresh_at", SystemClock.elapsedRealtime()).commit();
        } catch (Exception ignored) {}
    }

    /**
     * Feeds each of the seven fields into SHA-256 in a fixed order, each preceded by its 4-byte
     * big-endian length, so "ab","c" and "a","bc" hash differently. A missing field throws, and
     * the result is 64 lowercase hex characters.
     */
    private static String fingerprint(JSONObject p) throws Exception {
        MessageDigest d = MessageDigest.getInstance("SHA-256");
        for (String k : new String[]{"id", "host", "username", "password", "name", "hostName", "sessionEpoch"}) {
            byte[] b = p.get(k).toString().getBytes(StandardCharsets.UTF_8);
            d.update(ByteBuffer.allocate(4).putInt(b.length).array());
            d.update(b);
        }
        StringBuilder s = new StringBuilder();
        for (byte b : d.digest()) s.append(String.format(Locale.US, "%02x", b & 0xff));
        return s.toString();
    }

    /**
     * Requires the command's playlistId to equal the playlist's id, then passes
     * RefreshDecision.coalesce the command, the stored record and the refreshed playlist. The
     * elapsed time uses a fresh_at default of -100000 ms, so it reads at least 100 s when nothing
     * was recorded.
     */
    private boolean matchesFresh(JSONObject command, JSONObject playlist, boolean main) throws Exception {
        SharedPreferences p = prefs(app);
        SharedPreferences activation = app.getSharedPreferences("adam_activation_session", Context.MODE_PRIVATE);
        String id = command.getString("playlistId");
        return id.equals(playlist.getString("id")) && RefreshDecision.coalesce(
            command.optString("reason"), command.optLong("seq"), p.getLong("applied_seq", 0L),
            SystemClock.elapsedRealtime() - p.getLong("fresh_at", -100_000L), main,
            !ActivationSession.manualRequired(app)
                && !ActivationSession.blocked(app, id),
            active(app), id, p.getString("fresh_id", ""),
            activation.getLong("accepted." + id, -1L),
            p.getLong("fresh_epoch", -2L), playlist.getLong("sessionEpoch"),
            p.getString("fresh_hash", ""), fingerprint(playlist));
    }

    @Override public void onActivityResumed(Activity activity) {
        generation++;
        // Resuming the reload screen stops polling entirely until an eligible screen resumes.
        if (activity instanceof RemoteReloadActivity) {
            current.clear();
            ui.removeCallbacks(poll);
            return;
        }
        // Only the activation screen and classes under com.syrotec.app. are watched; any other
        // activity leaves the current reference and pending poll untouched.
        if (!(activity instanceof ActivationActivity)
            && !activity.getClass().getName().startsWith("com.syrotec.app.")) return;
        current = new WeakReference<>(activity);
        opening = false;
        ui.removeCallbacks(poll);
        ui.postDelayed(poll, 1_500L);
        // When the main screen resumes after a prepared acknowledgement for the active playlist,
        // the state becomes opened. Only a poll made from the main screen sends that state.
        if ("com.syrotec.app.MainActivity".equals(activity.getClass().getName())
            && "prepared".equals(prefs(app).getString("ack_state", ""))
            && active(app).equals(prefs(app).getString("ack_id", ""))
            && !ActivationSession.manualRequired(app)
            && !ActivationSession.blocked(app, active(app))) {
            prefs(app).edit().putString("ack_state", "opened").commit();
            Log.i("EvoRefresh", "fresh main interface resumed after refresh");
        }
    }

    @Override public void onActivityPaused(Activity activity) {
        if (current.get() == activity) {
            generation++;
            current.clear();
            ui.removeCallbacks(poll);
        }
    }

    /**
     * Clears the watched activity like pause does, but without bumping the generation.
     */
    @Override public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current.clear();
            ui.removeCallbacks(poll);
        }
    }

    @Override public void onActivityCreated(Activity a, Bundle b) {}
    @Override public void onActivityStarted(Activity a) {}
    @Override public void onActivityStopped(Activity a) {}
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}

    private final Runnable poll = new Runnable() { @Override public void run() {
        Activity c = current.get();
        // Nothing runs without a watched activity or while the reload screen is launching; a
        // not-ready screen is retried every 2 s.
        if (c == null || opening) return;
        if (!ready(c)) {
             ui.postDelayed(this, 2_000L);
             return;
        }
        if (!busy.compareAndSet(false, true)) return;
        boolean main = "com.syrotec.app.MainActivity".equals(c.getClass().getName());
        // Captured so the result handler can tell whether the watched activity changed while the
        // request ran.
        long activityGeneration = generation;
        worker.execute(() -> {
            boolean ok = false;
            JSONObject command = null, fresh = null;
            try {
                JSONObject request = new JSONObject().put("commandProtocol", 1);
                long ack = prefs(app).getLong("ack_seq", 0);
                String state = prefs(app).getString("ack_state", "");
                // Sends a stored acknowledgement only when it failed, or when it was opened and
                // this poll comes from the main screen; a prepared state is held back.
                if (ack > 0 && ("failed".equals(state)
                    || ("opened".equals(state) && main))) {
                    request.put("ackSeq", ack).put("ackState", state);
                }
                JSONObject result = request(app, "/activation/commands", request);
                if (ack > 0) {
                    SharedPreferences p = prefs(app);
                    // Removes the acknowledgement only if it was sent and ack_seq is unchanged
                    // since it was read, so one written meanwhile survives.
                    if (request.has("ackSeq") && p.getLong("ack_seq", 0) == ack) {
                        p.edit().remove("ack_seq").remove("ack_state").remove("ack_id").apply();
                    }
                }
                command = result.optJSONObject("command");
                ok = true;
                // For a mac_assigned command polled from the main screen, the refreshed playlist
                // is fetched and kept only when it matches the recorded activation.
                if (main && command != null
                    && "mac_assigned".equals(command.optString("reason"))) {
                    fresh = request(app, "/activation/refresh",
                        new JSONObject().put("seq", command.getLong("seq")))
                        .getJSONObject("playlist");
                    if (!matchesFresh(command, fresh, true)) fresh = null;
                }
            } catch (Exception ignored) { fresh = null; }
            // Cleared before posting the result so the next scheduled poll can start its own
            // request.
            busy.set(false);
            boolean success = ok;
            JSONObject parsedCommand = command, parsedPlaylist = fresh;
            ui.post(() -> {
                delay = success ? 6_000L : Math.min(60_000L, Math.max(12_000L, delay * 2L));
                Activity now = current.get();
                if (now == null) return;
                // A stale result is discarded and polling restarts after 1.5 s.
                if (generation == activityGeneration && now == c) {
                    if (parsedCommand != null && ready(now)) {
                        long seq = parsedCommand.optLong("seq", 0);
                        String id = parsedCommand.optString("playlistId", "");
                        // Acts only on a positive sequence, a well-formed es- playlist id and a
                        // sequence newer than the last applied one.
                        if (seq > 0
                            && id.matches("es-[a-f0-9]{32}")
                            && seq > prefs(app).getLong("applied_seq", 0)) {
                            try {
                                if (parsedPlaylist != null
                                    && matchesFresh(parsedCommand, parsedPlaylist, main)) {
                                    // The coalesced path marks the sequence applied and
                                    // acknowledged as opened and drops the fresh record. If that
                                    // commit fails, the thrown error is caught and the reload
                                    // screen is launched instead.
                                    if (prefs(app).edit().putLong("applied_seq", seq)
                                        .putLong("ack_seq", seq)
                                        .putString("ack_state", "opened")
                                        .putString("ack_id", id)
                                        .remove("fresh_hash").remove("fresh_at")
                                        .commit()) {
                                        Log.i("EvoRefresh", "activation already applied; duplicate reload coalesced");
                                        ui.removeCallbacks(poll);
                                        // Polls again soon so the opened acknowledgement is sent
                                        // promptly.
                                        ui.postDelayed(poll, 300L);
                                        return;
                                    }
                                    throw new IOException("ack_storage");
                                }
                            } catch (Exception ignored) {}
                            // Set before launching so concurrent polls stay off; if the launch
                            // throws, it is reset and the normal schedule resumes.
                            opening = true;
                            try {
                                now.startActivity(new Intent(now, RemoteReloadActivity.class)
                                    .putExtra("seq", seq));
                                return;
                            } catch (RuntimeException ignored) { opening = false; }
                        }
                    }
                    ui.removeCallbacks(poll);
                    ui.postDelayed(poll, delay);
                } else {
                    ui.removeCallbacks(poll);
                    ui.postDelayed(poll, 1_500L);
                }
            });
        });
    }};

    /**
     * The reload screen, finishing or destroyed activities are never ready, and neither is the
     * activation screen when it is busy or awaiting manual input. Any reflection failure counts as
     * not ready.
     */
    private boolean ready(Activity c) {
        if (c == null || c.isFinishing() || c.isDestroyed() || c instanceof RemoteReloadActivity) return false;
        if (!(c instanceof ActivationActivity)) return true;
        // The activation screen is only ready when it is idle and not waiting for manual input.
        try {
            Field f = ActivationActivity.class.getDeclaredField("busy");
            f.setAccessible(true);
            if (((AtomicBoolean) f.get(c)).get()) return false;
            f = ActivationActivity.class.getDeclaredField("manualInput");
            f.setAccessible(true);
            return !f.getBoolean(c);
        } catch (Exception ignored) { return false; }
    }

    /**
     * The device id must be 32 hex characters. Its first 12 become the mac, e.g. "a1b2c3d4e5f6…"
     * gives "A1:B2:C3:D4:E5:F6". The body is copied through toString, so the caller's object is
     * not modified.
     */
    static JSONObject request(Context c, String endpoint, JSONObject body) throws Exception {
        String id = c.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.deviceId", "");
        if (!id.matches("[a-fA-F0-9]{32}")) throw new IOException("device");
        String mac = id.substring(0, 12).toUpperCase(Locale.US);
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < 12; i += 2)
            formatted.append(i == 0 ? "" : ":").append(mac, i, i + 2);
        JSONObject payload = new JSONObject(body.toString())
            .put("deviceId", id).put("mac", formatted.toString())
            .put("token", token(c)).put("version", "1122");
        return json(new URL("https://activation.example/a" + endpoint), payload, 16_384);
    }

    /**
     * POSTs when a body is given and GETs otherwise, without following redirects. Any non-200
     * status fails, and a POST reply must carry ok=true.
     */
    static JSONObject json(URL url, JSONObject body, int maxBytes) throws Exception {
        HttpURLConnection h = (HttpURLConnection) url.openConnection();
        try {
            h.setConnectTimeout(4_000);
            h.setReadTimeout(6_000);
            h.setInstanceFollowRedirects(false);
            h.setRequestProperty("Accept", "application/json");
            h.setRequestProperty("User-Agent", "R4K/1.0");
            if (body != null) {
                h.setRequestMethod("POST");
                h.setDoOutput(true);
                h.setRequestProperty("Content-Type", "application/json");
                byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
                h.setFixedLengthStreamingMode(b.length);
                try (OutputStream o = h.getOutputStream()) { o.write(b); }
            }
            if (h.getResponseCode() != 200) throw new IOException("http");
            try (InputStream i = h.getInputStream();
                 ByteArrayOutputStream b = new ByteArrayOutputStream()) {
                byte[] p = new byte[2_048];
                int n;
                // The 12 s deadline is checked only after each read returns, so one blocked read
                // is bounded by the 6 s read timeout instead.
                long deadline = SystemClock.elapsedRealtime() + 12_000;
                while ((n = i.read(p)) != -1) {
                    if (SystemClock.elapsedRealtime() > deadline) throw new IOException("timeout");
                    // Rejects the reply as soon as the buffered bytes would exceed maxBytes.
                    if (b.size() + n > maxBytes) throw new IOException("size");
                    b.write(p, 0, n);
                }
                JSONObject result = new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
                if (body != null && !result.optBoolean("ok")) throw new IOException("rejected");
                return result;
            }
        } finally { h.disconnect(); }
    }

    private static String token(Context c) throws Exception {
        String sealed = c.getSharedPreferences("adam_activation", Context.MODE_PRIVATE)
            .getString("token", null);
        if (sealed == null) throw new IOException("no_token");
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        SecretKey key = (SecretKey) store.getKey("syrotec.activation.v1", null);
        if (key == null) throw new IOException("no_key");
        // Stored as a 12-byte IV followed by the AES-GCM ciphertext and tag.
        byte[] input = Base64.decode(sealed, Base64.NO_WRAP);
        // The minimum of 29 is 12 IV bytes plus the 16-byte tag plus at least one ciphertext byte.
        if (input.length < 29) throw new IOException("format");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag length matches the 16 trailing tag bytes, and the IV is the first 12
        // bytes of the decoded input.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, input, 0, 12));
        return new String(cipher.doFinal(input, 12, input.length - 12), StandardCharsets.UTF_8);
    }
}
