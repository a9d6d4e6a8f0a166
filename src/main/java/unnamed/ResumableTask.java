package unnamed;

import java.util.concurrent.Executor;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

/**
 * Runs blocking work on an executor from a coroutine: execute is a suspending function (its state
 * lives in a ResumeContinuation) that suspends the caller until the work is done and then gives
 * the work's result, or throws what the work threw.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ResumableTask {
    private ResumableTask() {
    }

    public static Object execute(Executor executor, Function1 work, Object input, Continuation completion) {
        ResumeContinuation continuation;
        if (completion instanceof ResumeContinuation
                && (((ResumeContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            continuation = (ResumeContinuation) completion;
            continuation.label -= Integer.MIN_VALUE;
        } else {
            continuation = new ResumeContinuation(completion);
        }
        switch (continuation.label) {
            case 0: {
                continuation.label = 1;
                ResumeContinuation owner = continuation;
                Continuation resume = IntrinsicsKt.intercepted(continuation);
                executor.execute(() -> {
                    Object outcome;
                    try {
                        outcome = work.invoke(input);
                    } catch (Throwable thrown) {
                        owner.failure = thrown;
                        outcome = new Result.Failure(thrown);
                    }
                    resume.resumeWith(outcome);
                });
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            case 1:
                ResultKt.throwOnFailure(continuation.result);
                return continuation.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
