// Stand-in for libVLC's RendererItem (libVLC's native libraries can't load on the JVM): only the
// members the VLC plugin calls; what it answers comes from what was set on it.
package org.videolan.libvlc;

/** Stand-in for libVLC's renderer item: a device the player can cast to, by name. */
public class RendererItem {
    public final String name;
    public final String displayName;

    RendererItem(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }
}
