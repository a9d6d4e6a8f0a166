// Stand-in for libVLC's IVLCVout (libVLC's native libraries can't load on the JVM): only the
// members the VLC plugin calls; what it answers comes from what was set on it.
package org.videolan.libvlc.interfaces;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for libVLC's video output: the surface the player draws on and the window size it
 * scales the picture to.
 */
public interface IVLCVout {
    void setVideoSurface(SurfaceTexture surfaceTexture);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();
}
