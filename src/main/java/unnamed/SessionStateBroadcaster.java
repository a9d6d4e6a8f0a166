package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class SessionStateBroadcaster implements PlaybackListener {
    public static final AtomicReference pendingRef = new AtomicReference<>();

    @Override
    public final void onStateChanged(boolean value) {
        synchronized (ResourceSession.LOCK) {
            // Copies the sessions before dispatching, so a dispatch that changes INSTANCES cannot
            // disturb the loop. Only active sessions are told.
            List<ResourceSession> sessions = new ArrayList<>(ResourceSession.INSTANCES.values());
            for (ResourceSession session : sessions) {
                if (session.active.get()) {
                    session.dispatchState(value);
                }
            }
        }
    }
}
