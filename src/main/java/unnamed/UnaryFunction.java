/*
 * Single-method contract turning one Object into another Object.
 */
package unnamed;

public interface UnaryFunction {
  Object apply(Object input);
}
