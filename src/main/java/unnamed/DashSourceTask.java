package unnamed;

import androidx.media3.exoplayer.dash.DashMediaSource;

/**
 * Runnable that passes the source to DashMediaSource.b for type 0 and to DashMediaSource.a for any
 * other type.
 */
public final class DashSourceTask implements Runnable {
    public final int type;
    public final DashMediaSource source;

    public DashSourceTask(DashMediaSource dashMediaSource, int i) {
        this.type = i;
        this.source = dashMediaSource;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                DashMediaSource.b(this.source);
                return;
            default:
                DashMediaSource.a(this.source);
                return;
        }
    }
}
