package unnamed;

/** A protocol message: the type that message info and builders describe. */
public interface MessageBase {
}
