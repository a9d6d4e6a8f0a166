/*
 * Turns each of the three reply outcomes into one latch count-down, so the awaiting worker resumes
 * on success, error or no handler.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

/**
 * The reply to a background message handed to the UI (kind 0): whatever the UI answers, success,
 * error or no handler, releases the latch the waiting worker holds.
 */
public final class LatchResult implements BridgeCallback {
    public final int kind;
    /**
     * Shared with the waiting worker; a latch with a count of one is released by the first answer.
     */
    public final CountDownLatch latch;

    public LatchResult(int kind, CountDownLatch latch) {
        this.kind = kind;
        this.latch = latch;
    }

    @Override
    public void success(Object result) {
        latch.countDown();
    }

    @Override
    public void error(Object details, String code, String message) {
        latch.countDown();
    }

    @Override
    public void notImplemented() {
        latch.countDown();
    }
}
