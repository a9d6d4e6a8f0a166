/*
 * A ValueCheck that carries a failed value with its tag and a kind that chooses how resolve
 * reports it. The constructor builds a StrictCheckException with the message tag + " value: " +
 * value and trims its stack trace. resolve then throws that exception unchecked, logs the value at
 * debug level, or returns null. verify returns this object unchanged whatever it is given.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.Collection;

import kotlin.NoWhenBranchMatchedException;

@SuppressWarnings("rawtypes")
public final class ErrorResult extends ValueCheck {

    public final Object value;

    public final String tag;

    public final int kind;

    public final StrictCheckException error;

    public ErrorResult(Object value, String tag, Base64Encoder kClass, int kind) {
        super(25);
        value.getClass();
        // A kind of 0 is rejected with a NullPointerException.
        if(kind==0) throw null;
        this.value = value;
        this.tag = tag;
        this.kind = kind;
        StrictCheckException error = new StrictCheckException(tag + " value: " + value);
        StackTraceElement[] stack = error.getStackTrace();
        stack.getClass();

        // Keeps all but the first two frames: a 10-frame trace gives size 8 and copies indexes 2
        // to 9, and traces of two or fewer frames become empty.
        int size = (stack.length - 2) < 0 ? 0 : (stack.length - 2);
        Collection result;
        if (size < 0) {
            ErrorReporter.fail(CommonUtil.surround(size, "Requested element count ", " is less than zero."));
            throw null;
        }
        if (size == 0) {
            result = EmptyListHolder.INSTANCE;
        } else {
            int length = stack.length;
            if (size >= length) {
                result = ArrayUtil.toList(stack);
            } else if (size == 1) {
                result = ListFactory.listOf(stack[length - 1]);
            } else {
                RangeChecks.checkToIndex(length, stack.length);
                Object[] rangeArray = Arrays.copyOfRange(stack, length - size, length);
                rangeArray.getClass();
                result = Arrays.asList(rangeArray);
                result.getClass();
            }
        }
        error.setStackTrace((StackTraceElement[]) result.toArray(new StackTraceElement[0]));
        this.error = error;
    }

    @Override
    public final Object resolve() {
        // Branches on the ordinal CommonUtil.ordinalOf gives for kind; ordinals outside 0 to 2
        // throw NoWhenBranchMatchedException.
        switch (CommonUtil.ordinalOf(kind)) {
            case 0:
                // sneakyThrow never returns; the throw here only ends the branch for the
                // language's flow rules.
                throw ErrorResult.<RuntimeException>sneakyThrow(error);
            case 1:
                Object v = this.value;
                v.getClass();
                Log.d("s01", tag + " value: " + v);
                return null;
            case 2:
                return null;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public final ValueCheck verify(String reason, ResultCallback condition) {
        // Ignores both arguments, so a failed result stays failed through any chain of verify
        // calls.
        return this;
    }

    // Rethrows the stored error without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
