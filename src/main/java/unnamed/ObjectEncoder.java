package unnamed;

/**
 * Writes one model class as a message of its own: at the top of an encoding, or nested and
 * length-prefixed when the model is a field of another model.
 */
public interface ObjectEncoder extends BaseEncoder {
}
