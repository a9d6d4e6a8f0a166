/*
 * Holds an owner with two empty hash sets, observers and tokens.
 */
package unnamed;

import java.util.HashSet;

public final class ListenerSets {

    public final ListenerOwner owner;

    public final HashSet observers = new HashSet();

    public final HashSet tokens = new HashSet();

    public ListenerSets(ListenerOwner owner) {
        this.owner = owner;
    }
}
