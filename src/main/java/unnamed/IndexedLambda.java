/*
 * invoke switches on the kind passed to ResultCallback. Any other kind falls through to
 * ResultCallback's own invoke.
 */
package unnamed;

import android.content.ContextWrapper;
import android.view.Display;

/**
 * The non-capturing one-argument functions, selected by kind: 1 steps from a context to the
 * context it wraps (null at the end of the chain); 2 is a display mode's ordering key, its pixel
 * count negated so the largest resolution comes first.
 */
public final class IndexedLambda extends ResultCallback {
    public IndexedLambda(int kind) {
        super(kind, null);
    }

    @Override
    public Object invoke(Object argument) {
        switch (kind) {
            case 1:
                // Anything that is not a ContextWrapper, including null, yields null, which ends a
                // GeneratedSequence stepping with this function.
                return argument instanceof ContextWrapper ? ((ContextWrapper) argument).getBaseContext() : null;
            case 2: {
                Display.Mode mode = (Display.Mode) argument;
                // The product is computed as a long, so large modes can't overflow int. For
                // example, 3840x2160 gives -8294400, which sorts before 1920x1080's -2073600.
                return -((long) mode.getPhysicalWidth() * mode.getPhysicalHeight());
            }
            default:
                return super.invoke(argument);
        }
    }
}
