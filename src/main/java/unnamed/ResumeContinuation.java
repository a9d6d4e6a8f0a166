package unnamed;

public final class ResumeContinuation extends ContinuationBase {
    public Object result;

    public Throwable failure;

    public int label;

    @Override
    public final Object resumeStep(Object obj) {
        this.result = obj;
        // Sets the top bit of label, then re-enters ResumableTask.execute with this continuation.
        this.label |= Integer.MIN_VALUE;
        return ResumableTask.execute(null, null, null, this);
    }

    public ResumeContinuation(ContinuationHandle completion) {
        super(completion);
    }
}
