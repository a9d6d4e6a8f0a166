/*
 * Continuation that re-enters owner.collect after a suspension, keeping saved locals between
 * resumptions.
 */
package unnamed;

import androidx.annotation.NonNull;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.FlowCollector;

public final class ResumableCall extends ContinuationImpl {

    public final CoroutineOwner owner;

    public Object result;

    public int stateBits;

    public FlowCollector savedCollector;

    public StateFlowHolder savedFlow;

    public Object savedFirst;

    public Object savedSecond;

    public Object savedThird;

    public ResumableCall(CoroutineOwner owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(@NonNull Object result) {
        this.result = result;
        // The top bit is set on stateBits before collect is re-entered with this frame, which
        // carries the stored result.
        stateBits |= 0x80000000;
        return owner.collect(null, this);
    }
}
