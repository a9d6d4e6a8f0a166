/*
 * An immutable pair of a source name and its item list; the list is stored as given, without
 * copying.
 */
package unnamed;

import java.util.List;

/** One event source by name, with its dropped-event items (ItemModel). */
public final class SourceModel {
    public final String name;
    public final List items;

    public SourceModel(String name, List items) {
        this.name = name;
        this.items = items;
    }
}
