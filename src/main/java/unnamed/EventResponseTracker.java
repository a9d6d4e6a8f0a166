/*
 * Holds no logic. Whoever dispatches the event keeps here its count of outstanding replies and
 * whether any responder handled it.
 */
package unnamed;

import android.view.KeyEvent;

/**
 * Counts the key responders' replies to one key event: once all have replied and none handled it,
 * the keyboard manager's fallback gets the event.
 */
public final class EventResponseTracker {
    public PluginDispatcher manager;
    public int unrepliedCount;
    public boolean isHandled;
    public KeyEvent event;
}
