/*
 * Plain holder of an item list, a size constant of five, and start and end marks.
 */
package unnamed;

import java.util.ArrayList;

public final class BufferState {
    public final int maxSize = 5;
    public final ArrayList items = new ArrayList<>();
    public long start = 0;
    public long end = 0;
}
