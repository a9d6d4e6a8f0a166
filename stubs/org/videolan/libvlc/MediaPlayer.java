// Stand-in for libVLC's MediaPlayer (libVLC's native libraries can't load on the JVM): only the
// members the VLC plugin calls; what it answers comes from what was set on it.
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.videolan.libvlc.interfaces.IVLCVout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's media player (the native engine can't load on the JVM). It decodes
 * nothing: its state is what was set on it (media, volume, rate, tracks added as slaves, delays,
 * scale, aspect ratio, renderer, recording), playing follows play/pause/stop, the time runs with
 * the clock while playing, and each change is reported to the listener on the main thread as the
 * library does.
 */
public class MediaPlayer {
    /** One audio, subtitle or video track: its id (-1 is "Disable") and its name. */
    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A player event: its type and the value that goes with it. */
    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int RecordChanged = 0x11a;

        public final int type;
        private final long arg1;
        private final float argf1;
        private final String args1;

        Event(int type, long arg1, float argf1, String args1) {
            this.type = type;
            this.arg1 = arg1;
            this.argf1 = argf1;
            this.args1 = args1;
        }

        public long getTimeChanged() {
            return arg1;
        }

        public float getBuffering() {
            return argf1;
        }

        public boolean getRecording() {
            return arg1 != 0;
        }

        public String getRecordPath() {
            return args1;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC libVlc;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoOutput vout = new VideoOutput();
    private volatile EventListener listener;
    private Media media;
    private boolean playing;
    private boolean opened;
    private long time;
    private long startedAt;
    private int volume = 100;
    private float rate = 1f;
    private float scale;
    private String aspectRatio;
    private long audioDelay;
    private long spuDelay;
    private boolean videoTrackEnabled;
    private final List<TrackDescription> audioTracks = new ArrayList<>();
    private final List<TrackDescription> spuTracks = new ArrayList<>();
    private int audioTrack = -1;
    private int spuTrack = -1;
    private RendererItem renderer;
    private String recordDirectory;
    private boolean released;

    public MediaPlayer(LibVLC libVlc) {
        this.libVlc = libVlc;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    private void post(int type, long arg1, float argf1, String args1) {
        Event event = new Event(type, arg1, argf1, args1);
        handler.post(() -> {
            EventListener current = listener;
            if (current != null && !released) current.onEvent(event);
        });
    }

    public synchronized void setMedia(Media media) {
        if (playing) stop();
        if (this.media != null) this.media.release();
        this.media = media != null && media.retain() ? media : null;
        audioTracks.clear();
        spuTracks.clear();
        audioTrack = spuTrack = -1;
        opened = false;
        time = 0;
    }

    public synchronized void play() {
        if (media == null || playing || released) return;
        if (!opened) {
            post(Event.Opening, 0, 0, null);
            // Only a missing local file fails here; network and descriptor sources always open,
            // whereas libVLC also reports an error for a stream it cannot read.
            if (!media.canOpen()) {
                post(Event.EncounteredError, 0, 0, null);
                return;
            }
            opened = true;
            // Buffering jumps straight to 100 percent, whereas libVLC reports buffering progress
            // as data arrives.
            post(Event.Buffering, 0, 100f, null);
        }
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        post(Event.Playing, 0, 0, null);
    }

    public synchronized void pause() {
        if (!playing) return;
        time = getTime();
        playing = false;
        post(Event.Paused, 0, 0, null);
    }

    public synchronized void stop() {
        if (media == null || !opened) return;
        if (recordDirectory != null) record(null);
        playing = false;
        opened = false;
        time = 0;
        post(Event.Stopped, 0, 0, null);
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** Local sources (files, descriptors) can seek; network streams are taken as live. */
    public synchronized boolean isSeekable() {
        // Any scheme but file counts as network here, so a content or http source reports
        // unseekable, whereas libVLC answers from what the opened input allows.
        return media != null && !media.isNetwork();
    }

    public synchronized long getTime() {
        if (!playing) return time;
        // The time runs on without end while playing, scaled by the rate: 2000 ms of clock at rate
        // 1.5 adds 3000 ms; no EndReached is ever posted, whereas libVLC posts one when the media
        // ends.
        return time + (long) ((SystemClock.elapsedRealtime() - startedAt) * rate);
    }

    public synchronized void setTime(long time) {
        if (media == null) return;
        this.time = Math.max(0, time);
        startedAt = SystemClock.elapsedRealtime();
        post(Event.TimeChanged, this.time, 0, null);
    }

    /** The stand-in reads no container, so a media's length is unknown (0); no media gives -1. */
    public synchronized long getLength() {
        return media == null ? -1 : 0;
    }

    /** Returns the volume set, or -1 for a value out of libVLC's 0..200 range. */
    public synchronized int setVolume(int volume) {
        if (volume < 0 || volume > 200) return -1;
        this.volume = volume;
        return 0;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized void setRate(float rate) {
        time = getTime();
        startedAt = SystemClock.elapsedRealtime();
        this.rate = rate;
    }

    public synchronized float getRate() {
        return rate;
    }

    public synchronized void setScale(float scale) {
        this.scale = scale;
    }

    public synchronized float getScale() {
        return scale;
    }

    public synchronized void setAspectRatio(String aspect) {
        this.aspectRatio = aspect;
    }

    public synchronized String getAspectRatio() {
        return aspectRatio;
    }

    public synchronized boolean setAudioDelay(long delay) {
        if (media == null) return false;
        audioDelay = delay;
        return true;
    }

    public synchronized long getAudioDelay() {
        return audioDelay;
    }

    public synchronized boolean setSpuDelay(long delay) {
        if (media == null) return false;
        spuDelay = delay;
        return true;
    }

    public synchronized long getSpuDelay() {
        return spuDelay;
    }

    /**
     * Adds an audio or subtitle input to the current media as a new track named after the file it
     * reads; with select, or as the first of its kind, it becomes the active track.
     */
    public synchronized boolean addSlave(int type, Uri uri, boolean select) {
        if (media == null || uri == null) return false;
        boolean audio = type == Media.Slave.Type.Audio;
        List<TrackDescription> tracks = audio ? audioTracks : spuTracks;
        if (tracks.isEmpty()) tracks.add(new TrackDescription(-1, "Disable"));
        // Ids are list positions, so the first added track gets 1, after the Disable entry at -1,
        // whereas libVLC takes track ids from the opened streams.
        int id = tracks.size();
        String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : uri.toString();
        tracks.add(new TrackDescription(id, name));
        // libVLC starts the first audio track by itself; a subtitle shows only when selected.
        if (audio && (select || audioTrack < 0)) audioTrack = id;
        if (!audio && select) spuTrack = id;
        return true;
    }

    private static TrackDescription[] array(List<TrackDescription> tracks) {
        return tracks.isEmpty() ? null : tracks.toArray(new TrackDescription[0]);
    }

    private static boolean has(List<TrackDescription> tracks, int id) {
        for (TrackDescription track : tracks) if (track.id == id) return true;
        return id == -1;
    }

    public synchronized TrackDescription[] getAudioTracks() {
        return array(audioTracks);
    }

    public synchronized int getAudioTracksCount() {
        return audioTracks.size();
    }

    public synchronized int getAudioTrack() {
        return audioTrack;
    }

    public synchronized boolean setAudioTrack(int index) {
        if (!has(audioTracks, index)) return false;
        audioTrack = index;
        return true;
    }

    public synchronized TrackDescription[] getSpuTracks() {
        return array(spuTracks);
    }

    public synchronized int getSpuTracksCount() {
        return spuTracks.size();
    }

    public synchronized int getSpuTrack() {
        return spuTrack;
    }

    public synchronized boolean setSpuTrack(int index) {
        if (!has(spuTracks, index)) return false;
        spuTrack = index;
        return true;
    }

    /** The stand-in decodes no picture, so no video track is ever found in a media. */
    public synchronized TrackDescription[] getVideoTracks() {
        return null;
    }

    public synchronized int getVideoTracksCount() {
        return 0;
    }

    public synchronized int getVideoTrack() {
        return -1;
    }

    public synchronized boolean setVideoTrack(int index) {
        return index == -1;
    }

    public synchronized void setVideoTrackEnabled(boolean enabled) {
        videoTrackEnabled = enabled;
    }

    public synchronized int setRenderer(RendererItem item) {
        // Only stored, whereas libVLC sends its output to the renderer item, and null brings it
        // back to local playback.
        renderer = item;
        return 0;
    }

    /**
     * A directory starts recording the played media into it; null ends the recording, reported
     * with the file it wrote.
     */
    public synchronized boolean record(String directory) {
        if (directory == null) {
            if (recordDirectory == null) return false;
            // No file is written here; the path only names one from the current clock, whereas
            // libVLC reports the file it actually recorded.
            String path = new File(recordDirectory, "vlc-record-" + System.currentTimeMillis() + ".ts").getPath();
            recordDirectory = null;
            post(Event.RecordChanged, 0, 0, path);
            return true;
        }
        if (media == null || !playing) return false;
        recordDirectory = directory;
        post(Event.RecordChanged, 1, 0, null);
        return true;
    }

    public synchronized void release() {
        if (released) return;
        stop();
        if (media != null) media.release();
        media = null;
        released = true;
    }

    /** The video output: the surface drawn on and its window size. */
    private static final class VideoOutput implements IVLCVout {
        private SurfaceTexture surface;
        private int width;
        private int height;
        private boolean attached;

        @Override
        public void setVideoSurface(SurfaceTexture surfaceTexture) {
            surface = surfaceTexture;
        }

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void attachViews() {
            if (surface == null) throw new IllegalStateException("You need to set a surface");
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }
    }
}
