// Stand-in for libVLC's LibVLC (libVLC's native libraries can't load on the JVM): only the
// members the VLC plugin calls; what it answers comes from what was set on it.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's library instance (the native media engine can't load on the JVM): it keeps
 * the context and the options it was built with, and whether it was released.
 */
public class LibVLC {
    final Context context;
    final List<String> options;
    boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<String>() : new ArrayList<String>(options);
    }

    public void release() {
        // Only sets a flag, whereas libVLC's release drops a reference and frees the native
        // instance at zero.
        released = true;
    }
}
