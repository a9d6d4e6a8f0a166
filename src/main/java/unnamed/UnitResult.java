/*
 * A single shared value stands for "no result"; the private constructor keeps INSTANCE the only
 * one there is.
 */
package unnamed;

/** The value returned by actions that return nothing else. */
public final class UnitResult {
    public static final UnitResult INSTANCE = new UnitResult();

    private UnitResult() {}

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
