// Stand-in for libVLC's RendererDiscoverer (libVLC's native libraries can't load on the JVM): only the
// members the VLC plugin calls; what it answers comes from what was set on it.
package org.videolan.libvlc;

/**
 * Stand-in for libVLC's renderer discoverer (the native engine can't load on the JVM). The library
 * offers one discovery service, mDNS, as on Android. This stand-in has no mDNS client: started, it
 * finds no cast device and reports no item to its listener, as a network without one does.
 */
public class RendererDiscoverer {
    /** A discovery service the library offers: its name and its human-readable name. */
    public static class Description {
        public final String name;
        public final String longName;

        Description(String name, String longName) {
            this.name = name;
            this.longName = longName;
        }
    }

    /** A discoverer event: a renderer found (ItemAdded) or gone (ItemDeleted). */
    public static class Event {
        public static final int ItemAdded = 0x502;
        public static final int ItemDeleted = 0x503;

        public final int type;
        private final RendererItem item;

        Event(int type, RendererItem item) {
            this.type = type;
            this.item = item;
        }

        public RendererItem getItem() {
            return item;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC libVlc;
    private final String name;
    private EventListener listener;
    private boolean started;

    public RendererDiscoverer(LibVLC libVlc, String name) {
        this.libVlc = libVlc;
        this.name = name;
    }

    public static Description[] list(LibVLC libVlc) {
        if (libVlc.released) return new Description[0];
        // The list is fixed here rather than read from libVLC's native engine, and a released
        // library gives an empty array.
        return new Description[] {new Description("microdns_renderer", "mDNS Network Discovery")};
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Fails (false) for an unknown service or a released library. */
    public boolean start() {
        started = !libVlc.released && "microdns_renderer".equals(name);
        return started;
    }

    public void stop() {
        started = false;
    }
}
