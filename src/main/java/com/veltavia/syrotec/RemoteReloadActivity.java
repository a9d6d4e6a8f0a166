/*
 * Runs one remote playlist refresh, identified by the intent's "seq" extra, on a background thread
 * while a progress screen shows. The worker fetches the playlist from RemoteSync, checks its id,
 * host and subscription against the playlist server's player_api.php, then requests it again to
 * make sure it has not changed. It merges the result into stored and Flutter playlists, makes it
 * active, records the acknowledgement and commits the preference files. The UI thread then opens
 * EvoRestartActivity, waiting for onResume if needed, or shows a message and a back button on
 * failure.
 */
package com.veltavia.syrotec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteReloadActivity extends Activity {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private TextView status;
    private Button back;
    /**
     * Zero when the extra is missing, which refresh rejects.
     */
    private long seq;
    private boolean resumed;
    private boolean finished;
    /**
     * Set when openMain runs while paused, so onResume can replay the launch; launchStarted keeps
     * EvoRestartActivity from starting more than once.
     */
    private boolean launchPending;
    private boolean launchStarted;
    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        seq = getIntent().getLongExtra("seq", 0);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setGravity(Gravity.CENTER); root.setPadding(48,32,48,32); root.setBackgroundColor(Color.rgb(12,18,29));
        status = new TextView(this); status.setTextColor(Color.WHITE); status.setTextSize(22); status.setGravity(Gravity.CENTER); status.setText("جارٍ تحديث التطبيق وتحميل القائمة…"); root.addView(status);
        ProgressBar pb = new ProgressBar(this); root.addView(pb);
        back = new Button(this); back.setText("العودة"); back.setVisibility(View.GONE); back.setOnClickListener(v -> openMain()); root.addView(back); setContentView(root);
        // Any exception from refresh records this seq as applied and acknowledged with state
        // "failed", then shows the message and back button; success sets finished and calls
        // openMain.
        worker.execute(() -> {
            try { refresh(); runOnUiThread(() -> { finished = true; openMain(); }); }
            catch (Exception ignored) { RemoteSync.prefs(this).edit().putLong("applied_seq", seq).putLong("ack_seq", seq).putString("ack_state", "failed").commit();
                // Skips the UI update if the activity is already leaving.
                runOnUiThread(() -> { if (isFinishing()) return; finished = true; pb.setVisibility(View.GONE); status.setText("تعذر تحديث القائمة الآن. بياناتك السابقة محفوظة؛ يمكنك العودة والمحاولة من اللوحة لاحقًا."); back.setVisibility(View.VISIBLE); back.requestFocus(); }); }
        });
    }
    private void refresh() throws Exception {
        if (seq < 1) throw new Exception("command");
        JSONObject r = RemoteSync.request(this, "/activation/refresh", new JSONObject().put("seq", seq));
        JSONObject pl = r.getJSONObject("playlist"); String id = pl.getString("id"), host = pl.getString("host");
        // Needs "es-" plus exactly 32 lowercase hex digits, so uppercase hex is rejected.
        if (!id.matches("es-[a-f0-9]{32}")) throw new Exception("playlist");
        URL u = new URL(host); if ((!u.getProtocol().equals("https") && !u.getProtocol().equals("http")) || u.getUserInfo() != null) throw new Exception("host");
        // Trailing slashes are stripped first, so a host ending in "//" gets a single slash before
        // player_api.php; username and password are URL-encoded.
        URL api = new URL(host.replaceAll("/+$", "") + "/player_api.php?username=" + URLEncoder.encode(pl.getString("username"), "UTF-8") + "&password=" + URLEncoder.encode(pl.getString("password"), "UTF-8"));
        JSONObject xc = RemoteSync.json(api, null, 256*1024); JSONObject ui = xc.getJSONObject("user_info");
        // Passes only when auth is 1, status is "Active" in any case, and exp_date is 0, missing,
        // or later than the current epoch second; exp_date 1000 with the clock at 2000 fails.
        if (ui.optInt("auth", 0) != 1 || !"Active".equalsIgnoreCase(ui.optString("status")) || (ui.optLong("exp_date", 0) > 0 && ui.optLong("exp_date") <= System.currentTimeMillis() / 1000L)) throw new Exception("subscription");
        // Compares the five fields as strings against a second response, so a change between the
        // two requests aborts before anything is written; a missing key throws as well.
        JSONObject check = RemoteSync.request(this, "/activation/refresh", new JSONObject().put("seq", seq)).getJSONObject("playlist");
        for (String k : new String[]{"id", "host", "username", "password", "sessionEpoch"}) if (!pl.get(k).toString().equals(check.get(k).toString())) throw new Exception("changed");
        // Merge the stored snapshot with the Flutter playlists and save the new playlist before making it active.
        // On failure the previous snapshot, active id and code are restored.
        SharedPreferences flutter = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
        // Captured before any write so the catch block can roll back; oldCode may be null.
        String oldActive = RemoteSync.active(this);
        String oldPlaylists = flutter.getString("flutter.playlists", "[]");
        String oldCode = flutter.getString("flutter.code", null);
        try (ActivationStorage storage = new ActivationStorage(this)) {
            String oldSnapshot = storage.read();
            JSONArray list = new JSONArray(oldSnapshot == null ? "[]" : oldSnapshot);
            JSONArray peers = new JSONArray(oldPlaylists);
            // Flutter playlists whose id is not already in the snapshot are appended; when ids
            // match, the snapshot entry is kept.
            for (int i = 0; i < peers.length(); i++) { JSONObject p = peers.getJSONObject(i); boolean exists = false; for (int j = 0; j < list.length(); j++) if (p.optString("id").equals(list.getJSONObject(j).optString("id"))) exists = true; if (!exists) list.put(p); }
            // Counts and lastSync start at zero, and expDate, status and maxConnections come from
            // user_info rather than the refresh response.
            JSONObject np = new JSONObject()
                .put("id", id)
                .put("name", pl.getString("name"))
                .put("username", pl.getString("username"))
                .put("password", pl.getString("password"))
                .put("host", host)
                .put("hostName", pl.getString("hostName"))
                .put("expDate", ui.optLong("exp_date", 0))
                .put("status", ui.getString("status"))
                .put("maxConnections", ui.optLong("max_connections", 1))
                .put("lastSync", 0)
                .put("liveCount", 0)
                .put("movieCount", 0)
                .put("seriesCount", 0);
            // Replaces the first entry with the same id; otherwise the new playlist is appended.
            boolean replaced = false; for (int i = 0; i < list.length(); i++) if (id.equals(list.getJSONObject(i).optString("id"))) { list.put(i, np); replaced = true; break; }
            if (!replaced) list.put(np);
            // Every failure in this block restores the old state and rethrows, so onCreate's catch
            // still records the seq as "failed".
            try {
                storage.write(list.toString());
                // Sets the active id and removes flutter.playlists in one synchronous commit.
                boolean pointerOk = flutter.edit().putString("flutter.active", id).remove("flutter.playlists").commit();
                if (!pointerOk) throw new Exception("select");
                ActivationCodeInfo.load(this, id);
                // Persist the acknowledgement before the restart.
                boolean acked = RemoteSync.prefs(this).edit().putLong("applied_seq", seq).putLong("ack_seq", seq).putString("ack_state", "prepared").putString("ack_id", id).commit();
                if (!acked) throw new Exception("ack");
                ActivationSession.accepted(this, id, pl.optLong("sessionEpoch", 0));
            } catch (Exception e) { storage.write(oldSnapshot == null ? "[]" : oldSnapshot); flutter.edit().putString("flutter.active", oldActive).putString("flutter.playlists", oldPlaylists).putString("flutter.code", oldCode).commit(); throw e; }
        }
        // Make sure every preference file is committed to disk before the restart.
        for (String name : new String[]{"FlutterSecureStorage", "FlutterSharedPreferences", "adam_activation", "adam_activation_session", "evo_remote_refresh"})
            if (!getSharedPreferences(name, MODE_PRIVATE).edit().commit()) throw new Exception("storage_flush");
    }
    /**
     * Called from the worker's result, the back button, the back key and onResume.
     */
    private void openMain() {
        if (isFinishing() || isDestroyed() || launchStarted) return;
        // Launch only while resumed; otherwise defer until onResume.
        if (!resumed) { launchPending = true; return; }
        launchPending = false;
        try {
            // Passes this process id as "old_pid".
            startActivity(new Intent(this, EvoRestartActivity.class)
                .putExtra("old_pid", android.os.Process.myPid()));
            launchStarted = true;
        } catch (RuntimeException ignored) {
            status.setText("تم حفظ القائمة. أعد فتح التطبيق للمتابعة؛ بياناتك محفوظة.");
            back.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Replays a launch that was deferred while the activity was paused.
     */
    @Override protected void onResume() { super.onResume(); resumed = true; if (launchPending) openMain(); }
    @Override protected void onPause() { resumed = false; super.onPause(); }
    /**
     * The back key does nothing until the worker has finished, then works like the back button.
     */
    @Override public void onBackPressed() { if (finished) openMain(); }
    /**
     * Stops new tasks; a refresh already running is not interrupted.
     */
    @Override protected void onDestroy() { worker.shutdown(); super.onDestroy(); }
}
