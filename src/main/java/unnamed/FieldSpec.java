/*
 * An immutable pair passed to ValueWriter's write calls, so each field is written under its tag.
 */
package unnamed;

/** Names one field of an encoded model: its name and its tag number in the encoded message. */
public final class FieldSpec {
    public final String name;
    public final int tag;

    public FieldSpec(String name, int tag) {
        this.name = name;
        this.tag = tag;
    }
}
