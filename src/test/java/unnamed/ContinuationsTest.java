/*
 * Exercises two suspending entry points by calling them from Java with a hand-made continuation.
 * Caller wraps a ContinuationImpl frame whose completion is the Caller itself, so whatever resumes
 * the frame ends up in outcome, with failures as Result.Failure. The flow test collects a
 * StateFlowHolder through CoroutineOwner and pushes values into it. The task test runs work on an
 * executor through ResumableTask and waits for the executor to end before reading the outcomes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.FlowCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The continuations: each suspends its function and, when resumed, runs it on from where it stopped. */
@RunWith(RobolectricTestRunner.class)
public class ContinuationsTest {
    /** The caller's side: a coroutine frame that hands what it is resumed with to the root. */
    private static final class Caller implements Continuation<Object> {
        /**
         * Volatile because ResumableTask can resume the frame on the worker thread while the test
         * thread reads this field.
         */
        volatile Object outcome;
        final ContinuationImpl frame = new ContinuationImpl(this) {
            @Override
            protected Object invokeSuspend(Object result) {
                // Passing the result straight through means the frame's completion, this Caller,
                // receives exactly the value or failure the frame was resumed with.
                return result;
            }
        };

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            outcome = result;
        }
    }

    @Test
    public void collectingResumesOnEachNewValueUntilTheCollectorStops() {
        StateFlowHolder state = new StateFlowHolder("a");
        List<Object> seen = new ArrayList<>();
        IllegalStateException stop = new IllegalStateException("stop");
        // The collector runs synchronously inside setValue, so seen is up to date right after each
        // call; throwing on stop ends the collection.
        FlowCollector<Object> collector = (value, continuation) -> {
            if ("stop".equals(value)) {
                throw stop;
            }
            seen.add(value);
            return Unit.INSTANCE;
        };
        Caller caller = new Caller();
        // Collecting hands the current value a to the collector at once, then suspends.
        Object first = new CoroutineOwner(state).collect(collector, caller.frame);
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), first);
        state.setValue("b");
        // The repeated b is not delivered again: only a change of value reaches the collector.
        state.setValue("b");
        state.setValue("c");
        assertEquals(Arrays.asList("a", "b", "c"), seen);
        state.setValue("stop");
        // The collector's exception ends the collection and resumes the caller with that same
        // exception object.
        assertSame(stop, ((Result.Failure) caller.outcome).exception);
    }

    @Test
    public void taskResumesItsCallerWithTheWorkOutcome() throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            Caller done = new Caller();
            // execute returns the suspended marker at once and resumes the frame later with the
            // function's result.
            Object started = ResumableTask.execute(worker, input -> input + "!", "ok", done.frame);
            assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), started);
            Caller failed = new Caller();
            ResumableTask.execute(worker, input -> {
                throw new ArithmeticException("bad " + input);
            }, 1, failed.frame);
            worker.shutdown();
            // Shutting down and awaiting the worker makes sure both tasks finished and resumed
            // their callers before the outcomes are read.
            assertTrue(worker.awaitTermination(5, TimeUnit.SECONDS));
            assertEquals("ok!", done.outcome);
            assertEquals("bad 1", ((Result.Failure) failed.outcome).exception.getMessage());
        } finally {
            worker.shutdownNow();
        }
    }
}
