package unnamed;

/** One responder's reply to one key event; it must be given exactly once. */
public final class ResponseCallback {
    public EventResponseTracker tracker;
    public boolean replied;

    public void onKeyEventHandled(boolean handled) {
        if (replied) throw new IllegalStateException("The key event reply was already given");
        replied = true;
        EventResponseTracker t = tracker;
        t.unrepliedCount--;
        t.isHandled |= handled;
        if (t.unrepliedCount == 0 && !t.isHandled) t.manager.onUnhandled(t.event);
    }
}
