package unnamed;

/** The base of the generated messages; a message's default instance describes its type. */
public abstract class GeneratedMessageBase implements MessageBase {
}
