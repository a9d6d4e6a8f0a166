/*
 * Runs the collection as a suspending state machine written by hand. collect either resumes a
 * ResumableCall whose sign bit marks a resumption, or wraps the caller's continuation in a new
 * one. It then loops: it emits the holder's value whenever the version differs from the last one
 * seen, and otherwise suspends in awaitChange. Every suspension point first saves the collector,
 * holder, seen version and label into the call, so a resume restarts at the right step.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * The flow of a StateFlowHolder's values. collect is a suspending function (its state lives in a
 * ResumableCall): it hands the collector the current value, then each new one, suspending while
 * the value stays the same. Like a state flow it never ends by itself; a collector that throws
 * stops it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class CoroutineOwner {
    public final StateFlowHolder state;

    public CoroutineOwner(StateFlowHolder state) {
        this.state = state;
    }

    public Object collect(FlowCollector collector, ContinuationImpl completion) {
        ResumableCall call;
        // The sign bit is set when the call is re-entered to resume; clearing it leaves the plain
        // label.
        if (completion instanceof ResumableCall && (((ResumableCall) completion).stateBits & 0x80000000) != 0) {
            call = (ResumableCall) completion;
            call.stateBits &= 0x7fffffff;
        } else {
            call = new ResumableCall(this, completion);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        StateFlowHolder flow;
        int seen;
        // 0: first entry; 1: resumed after an emit; 2: resumed after the value changed.
        int label = call.stateBits;
        if (label == 0) {
            flow = state;
            // Starting at -1 makes the first read emit whenever the holder's version is not -1.
            seen = -1;
        } else {
            // A resume carrying a failure rethrows here, so an exception from the collector's emit
            // ends collect.
            ResultKt.throwOnFailure(call.result);
            collector = call.savedCollector;
            flow = call.savedFlow;
            seen = (Integer) call.savedFirst;
        }
        // After a resume from emit (label 1) the value was already delivered, so the loop goes
        // straight to waiting. After a change (label 2) it reads again.
        boolean emitNow = label != 1;
        while (true) {
            if (emitNow) {
                Object value;
                int version;
                // Value and version are read under the holder's lock so that they belong together.
                synchronized (flow) {
                    value = flow.value;
                    version = flow.version;
                }
                if (version != seen) {
                    seen = version;
                    // State is saved before emit because emit may suspend, and this frame is then
                    // gone.
                    save(call, collector, flow, seen, value, 1);
                    if (collector.emit(value, call) == suspended) {
                        return suspended;
                    }
                }
            }
            emitNow = true;
            save(call, collector, flow, seen, null, 2);
            // Waits on the version last seen; a change resumes with label 2.
            if (flow.awaitChange(seen, call) == suspended) {
                return suspended;
            }
        }
    }

    private static void save(ResumableCall call, FlowCollector collector, StateFlowHolder flow, int seen,
            Object value, int label) {
        call.savedCollector = collector;
        call.savedFlow = flow;
        call.savedFirst = seen;
        call.savedSecond = value;
        call.stateBits = label;
    }
}
