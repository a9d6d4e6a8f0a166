package unnamed;

/**
 * A one-argument function, selected by kind; owner is what it works for. Lambdas with their own
 * code extend it and override invoke.
 */
public class ResultCallback {
    public final int kind;
    public final Object owner;

    public ResultCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public Object invoke(Object argument) {
        switch (kind) {
        case 13: {
            // Secure storage readAll: owner is the call's runner (PluginDispatcher); the argument is
            // the map of all values, or the exception that ended the read.
            PluginDispatcher runner = (PluginDispatcher) owner;
            if (argument instanceof Exception) {
                runner.onFailure((Exception) argument);
            } else {
                ((MethodResult) ((PendingCall) runner.third).result).success(argument);
            }
            return null;
        }
        default:
            // A kind whose role nobody wrote: no function to run.
            throw new IllegalStateException("kind " + kind);
        }
    }
}
