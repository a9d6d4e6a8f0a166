/*
 * Keeps one shared value with a change counter and a list of suspended coroutines, all guarded by
 * this object's monitor. setValue and awaitChange meet on that lock. A waiter registered before a
 * change is always woken by it, and one that arrives after the change returns at once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * A value that changes over time. Each change to a different value bumps version and resumes the
 * coroutines awaiting a change; value and version are read together under this holder's lock.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class StateFlowHolder {
    public Object value;
    public int version;
    private final List<Continuation> waiting = new ArrayList<>();

    public StateFlowHolder(Object initial) {
        this.value = initial;
    }

    public void setValue(Object newValue) {
        List<Continuation> resumed;
        synchronized (this) {
            // Equal values, including two nulls, change nothing: version stays the same and
            // waiters keep waiting.
            if (Objects.equals(value, newValue)) {
                return;
            }
            value = newValue;
            version++;
            resumed = new ArrayList<>(waiting);
            waiting.clear();
        }
        // Waiters are resumed after leaving the lock, so resumed code never runs while the monitor
        // is held.
        for (Continuation continuation : resumed) {
            continuation.resumeWith(Unit.INSTANCE);
        }
    }

    /**
     * Suspends the caller until version differs from seenVersion; answers at once when it already
     * does.
     */
    public Object awaitChange(int seenVersion, Continuation continuation) {
        synchronized (this) {
            if (version == seenVersion) {
                // Example: a caller that saw version 3 while it is still 3 parks here; the next
                // change moves version to 4 and resumes it.
                waiting.add(IntrinsicsKt.intercepted(continuation));
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
        }
        return Unit.INSTANCE;
    }
}
