// Stand-in for libVLC's Media (libVLC's native libraries can't load on the JVM): only the
// members the VLC plugin calls; what it answers comes from what was set on it.
package org.videolan.libvlc;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's media item: it keeps where it reads from (a location or a file
 * descriptor), its options and decoder settings, and a reference count that the player shares.
 */
public class Media {
    /** The kinds of extra inputs (slaves) a player can add to its media. */
    public static final class Slave {
        public static final class Type {
            public static final int Subtitle = 0;
            public static final int Audio = 1;
        }
    }

    final LibVLC libVlc;
    final Uri uri;
    final Object descriptor;
    final List<String> options = new ArrayList<>();
    boolean hwDecoderEnabled = true;
    boolean hwDecoderForced;
    private int references = 1;

    public Media(LibVLC libVlc, Uri uri) {
        this.libVlc = libVlc;
        this.uri = uri;
        this.descriptor = null;
    }

    public Media(LibVLC libVlc, FileDescriptor fd) {
        this.libVlc = libVlc;
        this.uri = null;
        this.descriptor = fd;
    }

    public Media(LibVLC libVlc, AssetFileDescriptor afd) {
        this.libVlc = libVlc;
        this.uri = null;
        this.descriptor = afd;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        // Only stores the flags, whereas libVLC's Media turns them into decoder options on the
        // media.
        hwDecoderEnabled = enabled;
        hwDecoderForced = enabled && force;
    }

    public void addOption(String option) {
        options.add(option);
    }

    synchronized boolean retain() {
        if (references <= 0) return false;
        references++;
        return true;
    }

    public synchronized void release() {
        // Nothing is freed at zero here, whereas libVLC's Media frees its native media then.
        if (references > 0) references--;
    }

    /** Network streams are taken as live; descriptors and files are local. */
    boolean isNetwork() {
        return uri != null && uri.getScheme() != null && !uri.getScheme().equals("file");
    }

    /** A local file (a path or file:// uri) must exist; other sources open as given. */
    boolean canOpen() {
        if (uri == null || isNetwork()) return true;
        return uri.getPath() != null && new java.io.File(uri.getPath()).isFile();
    }
}
