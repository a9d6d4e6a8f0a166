/*
 * The implementations shown return UnitResult.INSTANCE as the click's result.
 */
package unnamed;

/** An action run when a button or list row of the player screen is clicked. */
public interface ClickAction {
    Object invoke();
}
