/*
 * A Kotlin continuation that, when resumed, stores the result, sets label's sign bit and calls
 * ResumableTask.execute again with itself as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public Object result;

    public Throwable failure;

    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ResumableTask.execute(null, null, null, this);
    }

    public ResumeContinuation(Continuation completion) {
        super(completion);
    }
}
