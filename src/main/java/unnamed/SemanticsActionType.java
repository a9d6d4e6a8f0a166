/*
 * Maps each accessibility action to a single-bit flag, so a node's actions fit in one int mask;
 * for example, TAP | LONG_PRESS gives 3.
 */
package unnamed;

/** The actions the accessibility system can ask of a node of the UI's semantics tree. */
public enum SemanticsActionType {
    TAP(1 << 0),
    LONG_PRESS(1 << 1),
    SCROLL_LEFT(1 << 2),
    SCROLL_RIGHT(1 << 3),
    SCROLL_UP(1 << 4),
    SCROLL_DOWN(1 << 5),
    INCREASE(1 << 6),
    DECREASE(1 << 7),
    SHOW_ON_SCREEN(1 << 8),
    /**
     * The bits jump from 8 to 15 and from 16 to 18, so convert by value, never by ordinal.
     */
    DID_GAIN_ACCESSIBILITY_FOCUS(1 << 15),
    DID_LOSE_ACCESSIBILITY_FOCUS(1 << 16),
    DISMISS(1 << 18);

    /** The action's bit as the UI numbers it. */
    public final int value;

    SemanticsActionType(int value) {
        this.value = value;
    }
}
