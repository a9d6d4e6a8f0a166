/*
 * Listens to the player for size, readiness and error changes, writes the results into the owning
 * view's fields, and calls the view or its display switcher to act on them.
 */
package unnamed;

import android.os.SystemClock;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

/**
 * ExoPlayerView's player listener: keeps the view's video size, aspect ratio, opened flag and
 * error for its "state" answer and surface size, and asks the display for a refresh rate that
 * fits the video's frame rate once the stream is ready.
 */
public final class Listener implements Player.Listener {
    public final ExoPlayerView owner;

    public Listener(ExoPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        // A size with a zero or negative side is ignored, which keeps the division below from
        // using a zero height.
        if (size.width <= 0 || size.height <= 0) return;
        owner.videoWidth = size.width;
        owner.videoHeight = size.height;
        // Non-square pixels are counted: 1440 by 1080 with pixel ratio 1.333 gives about 1.78.
        owner.aspectRatio = size.width * size.pixelWidthHeightRatio / size.height;
        owner.updateVideoSize();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Only the first ready state while opened is false acts, so later rebuffering does not
        // switch the display again; a missing or non-positive frame rate still marks the stream
        // opened.
        if (state != Player.STATE_READY || owner.opened) return;
        owner.opened = true;
        Format format = owner.player.getVideoFormat();
        if (format == null || format.frameRate <= 0) return;
        DisplayModeSwitcher switcher = owner.displayModeSwitcher;
        float rate = format.frameRate;
        // Posted under the switcher's token, so restoreDisplayMode drops it if it has not run.
        switcher.handler.postAtTime(() -> switcher.setRefreshRate(rate), switcher.lock, SystemClock.uptimeMillis());
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        owner.errorMessage = error.getErrorCodeName() + ": " + error.getMessage();
    }
}
