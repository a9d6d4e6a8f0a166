package unnamed;

/** A time window of the recorded events, in milliseconds. */
public final class RecordModel {
    public final long startMs;
    public final long endMs;

    public RecordModel(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
