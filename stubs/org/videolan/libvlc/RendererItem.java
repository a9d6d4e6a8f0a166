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
