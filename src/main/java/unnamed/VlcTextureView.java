/*
 * Keeps a libVLC video output bound to whatever surface is current. setMediaPlayer and
 * onSurfaceTextureAvailable attach it. onSurfaceTextureDestroyed falls back to the player's
 * texture. The size and layout callbacks keep the output's window size in step with the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * The VLC player's view: it points the media player's video output at its surface (or, until the
 * view has one, at the player's texture) and keeps the output's window size at the view's size.
 */
public final class VlcTextureView extends TextureView implements TextureView.SurfaceTextureListener, View.OnLayoutChangeListener {
    private SurfaceTexture textureEntry;
    private MediaPlayer mediaPlayer;

    public VlcTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
        addOnLayoutChangeListener(this);
    }

    public void setTextureEntry(SurfaceTexture textureEntry) {
        this.textureEntry = textureEntry;
    }

    /** Attaches the player's video output to the view; null detaches the current one. */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        // The previous player's output is detached first, so the old player stops drawing to the
        // surface before the new one takes it.
        if (this.mediaPlayer != null) this.mediaPlayer.getVLCVout().detachViews();
        this.mediaPlayer = mediaPlayer;
        // Until the view is shown its own surface is null, so the player's texture is used; if
        // both are null, attaching waits for onSurfaceTextureAvailable.
        SurfaceTexture surface = getSurfaceTexture() != null ? getSurfaceTexture() : textureEntry;
        if (mediaPlayer != null && surface != null) attach(surface, getWidth(), getHeight());
    }

    private void attach(SurfaceTexture surface, int width, int height) {
        IVLCVout vout = mediaPlayer.getVLCVout();
        // An output that is already attached is detached first, so the new surface and size take
        // effect on the following attachViews.
        if (vout.areViewsAttached()) vout.detachViews();
        vout.setVideoSurface(surface);
        vout.setWindowSize(width, height);
        vout.attachViews();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) attach(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) mediaPlayer.getVLCVout().setWindowSize(width, height);
    }

    /** The view's own surface is going: the output moves back to the player's texture. */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.getVLCVout().detachViews();
            if (textureEntry != null) attach(textureEntry, getWidth(), getHeight());
        }
        // Returning true lets the TextureView release its own surface; the output was already
        // moved off it above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real size change updates the output: a move from (0,0,1920,1080) to
        // (100,0,2020,1080) keeps width 1920 and height 1080 and is skipped.
        if (mediaPlayer != null && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
            mediaPlayer.getVLCVout().setWindowSize(right - left, bottom - top);
        }
    }
}
