/*
 * A Runnable that applies a deferred view change chosen by kind; only kind 28 is handled.
 */
package unnamed;

import android.view.ViewGroup;

/**
 * A task posted to the main thread, selected by kind. Kind 28: owner is an ExoPlayerView and
 * argument the surface's new layout parameters, applied to its surface view.
 */
public final class SurfaceLayoutTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object argument;

    public SurfaceLayoutTask(Object owner, int kind, Object argument) {
        this.owner = owner;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            // The cast expects owner to be an ExoPlayerView and argument to be layout parameters,
            // as the constructor call supplies them.
            case 28:
                ((ExoPlayerView) owner).surfaceView.setLayoutParams((ViewGroup.LayoutParams) argument);
                return;
            default:
                // Any other kind throws when the task runs, not when it is built or posted.
                throw new IllegalStateException("kind " + kind);
        }
    }
}
