package unnamed;

/** Small static helpers shared by the plugins. */
public final class Helpers {
    private Helpers() {}
}
