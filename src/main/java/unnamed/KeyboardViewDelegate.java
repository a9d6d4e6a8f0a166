/*
 * Declares how key handling code reaches the messenger of the view it serves.
 */
package unnamed;

/** The view the keyboard manager works for: it gives the messenger the key responders send on. */
public interface KeyboardViewDelegate {
    BinaryMessenger getBinaryMessenger();
}
