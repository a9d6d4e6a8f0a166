/*
 * Keeps a call and its result together so the call can run later and still be answered.
 */
package unnamed;

import android.util.Log;

/** A secure storage method call waiting to run, with the result it must answer. */
public final class PendingCall {
    /**
     * Stored as Object and cast back in fail, where details become the stack trace text and the
     * method name becomes the message.
     */
    public final Object call;
    public final Object result;

    public PendingCall(MethodCall call, BridgeCallback result) {
        this.call = call;
        this.result = result;
    }

    /** Answers the call with the error that ended it. */
    public void fail(Throwable e) {
        ((BridgeCallback) result).error(Log.getStackTraceString(e), "Exception encountered", ((MethodCall) call).method);
    }
}
