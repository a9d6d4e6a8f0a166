/*
 * Holds the native objects of one player for their whole lifetime. The constructor opens the two
 * event channels keyed by the player's id. libVlc and mediaPlayer start null and are filled in by
 * create. dispose tears everything down once, roughly in reverse order of building. Events keeps
 * the current listener's sink and drops events while no one listens.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.View;

import io.flutter.plugin.platform.PlatformView;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.RendererDiscoverer;

import java.util.ArrayList;

/**
 * One VLC player of the UI, shown as a platform view (its texture view): the libVLC library and
 * media player that `create` builds, its renderer discoverers and the renderers they found, and its
 * two event channels to the UI, "flutter_video_plugin/getVideoEvents_<id>" (playback, see
 * PlayerEventListener) and "flutter_video_plugin/getRendererEvents_<id>" (RendererEventListener).
 */
public final class VlcPlayer implements PlatformView {
    public final long id;
    public final Context context;
    public final VlcTextureView textureView;
    /** The texture the video is drawn into until the view has a surface of its own. */
    public final SurfaceTexture textureEntry;
    /**
     * Feeds the video event channel; rendererEvents feeds the renderer channel.
     */
    public final Events events = new Events();
    public final Events rendererEvents = new Events();
    private final PluginDispatcher eventChannel;
    private final PluginDispatcher rendererEventChannel;
    public ArrayList options;
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer;
    /**
     * The discoverers started for this player, kept so dispose can stop each one.
     */
    public ArrayList rendererDiscoverers = new ArrayList<>();
    public ArrayList rendererItems = new ArrayList<>();
    public boolean looping;
    /**
     * Set by the first dispose, so a second call returns at once.
     */
    public boolean disposed;

    public VlcPlayer(long id, Context context, BinaryMessenger messenger) {
        this.id = id;
        this.context = context;
        this.textureView = new VlcTextureView(context);
        this.textureEntry = new SurfaceTexture(0);
        // Not bound to any GL context: whoever draws into it attaches it to theirs.
        textureEntry.detachFromGLContext();
        // For id 3 the channel is "flutter_video_plugin/getVideoEvents_3", so each player's events
        // stay apart from the others'.
        eventChannel = new PluginDispatcher(messenger, "flutter_video_plugin/getVideoEvents_" + id);
        eventChannel.setStreamHandler(events);
        rendererEventChannel = new PluginDispatcher(messenger, "flutter_video_plugin/getRendererEvents_" + id);
        rendererEventChannel.setStreamHandler(rendererEvents);
    }

    @Override
    public View getView() {
        return textureView;
    }

    /**
     * Stops and forgets the renderer discoverers, releases the media player, the library and the
     * texture, and closes both event channels. A second call does nothing.
     */
    @Override
    public void dispose() {
        if (disposed) return;
        disposed = true;
        // Discoverers are stopped and their listeners cleared before anything is released, so no
        // renderer event reaches a half-released player.
        for (Object discoverer : rendererDiscoverers) {
            ((RendererDiscoverer) discoverer).stop();
            ((RendererDiscoverer) discoverer).setEventListener(null);
        }
        rendererDiscoverers.clear();
        rendererItems.clear();
        // The view detaches the video output first, while the media player still exists.
        textureView.setMediaPlayer(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.setEventListener(null);
            mediaPlayer.release();
        }
        // The library goes after the media player, which was built from it.
        if (libVlc != null) libVlc.release();
        textureEntry.release();
        eventChannel.setStreamHandler(null);
        rendererEventChannel.setStreamHandler(null);
    }

    /** One event stream to the UI: its events go to the sink the UI listens with, if any. */
    public static final class Events implements EventStreamHandler {
        private volatile StreamSink sink;

        @Override
        public void onListen(StreamSink sink) {
            this.sink = sink;
        }

        @Override
        public void onCancel() {
            sink = null;
        }

        public void success(Object event) {
            // The volatile field is read once into a local, so a cancel between the check and the
            // call cannot lead to a call on null; events sent with no listener are dropped.
            StreamSink current = sink;
            if (current != null) current.success(event);
        }

        public void error(String code, String message, Object details) {
            StreamSink current = sink;
            if (current != null) current.error(code, message, details);
        }
    }
}
