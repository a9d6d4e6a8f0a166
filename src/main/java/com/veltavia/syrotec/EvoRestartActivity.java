package com.veltavia.syrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Started by RemoteReloadActivity (with the "old_pid" of the screen that saved the new playlist)
 * to reopen the app fresh: it runs in the app's own process, so instead of a new process the
 * task is cleared and the launcher screen starts anew, which opens the main screen on the saved
 * active playlist.
 */
public final class EvoRestartActivity extends Activity {
    @Override public void onCreate(Bundle saved) {
        super.onCreate(saved);
        Log.i("EvoRefresh", "fresh start after reload of process " + getIntent().getIntExtra("old_pid", 0));
        startActivity(new Intent(this, ActivationActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
