/*
 * An abstract check whose kind is fixed at construction; subclasses supply resolve and verify, and
 * verify returns a ValueCheck so further conditions can be added to its result.
 */
package unnamed;

/**
 * A check on a value, its role chosen by kind (25: the check failed, see ErrorResult). resolve
 * gives the checked value or deals with the failure; verify adds one more condition, named by
 * reason, that the value must meet.
 */
public abstract class ValueCheck {
    public final int kind;

    protected ValueCheck(int kind) {
        this.kind = kind;
    }

    public abstract Object resolve();

    public abstract ValueCheck verify(String reason, ResultCallback condition);
}
