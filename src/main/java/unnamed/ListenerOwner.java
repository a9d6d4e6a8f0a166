package unnamed;

/** What a ListenerSets belongs to: the owner whose observers and tokens the sets keep. */
public interface ListenerOwner {
}
