/*
 * Reads the old process id, kills that process only when the id is positive and not its own, then
 * starts the activation screen as the root of a fresh task and finishes itself.
 */
package com.veltavia.syrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

/**
 * Started by RemoteReloadActivity with the "old_pid" of the process that saved the new playlist.
 * It runs in a process of its own: it ends the old process and starts the launcher screen in a
 * fresh one, which opens the main screen on the saved active playlist.
 */
public final class EvoRestartActivity extends Activity {
    @Override public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // 0 when the extra is missing, which the check below skips.
        int oldPid = getIntent().getIntExtra("old_pid", 0);
        if (oldPid > 0 && oldPid != Process.myPid()) Process.killProcess(oldPid);
        startActivity(new Intent(this, ActivationActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
