/*
 * Tracks the window as start and size over the catalog and always calls the adapter with playlist
 * positions, converting from catalog indices. set must run first to load the catalog, since seek,
 * recenter and index depend on it. The changes counter lets callers use changing() to tell the
 * queue's own playlist edits from outside ones.
 */
package com.veltavia.syrotec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps a long catalog out of the player: while the catalog holds more than bound items, the
 * player's playlist is only a window of bound items around the current catalog index (one before
 * it, the rest after it). A seek inside the window is a plain seek; one outside rebuilds the
 * window; recenter shifts the window after the player moved inside it. Smaller catalogs are
 * handed over whole and the queue stays inactive.
 */
final class WindowQueue<T> {
    /** The player operations the queue drives; indices are playlist positions. */
    interface Adapter<T> {
        int index();
        void set(List<T> items, int index, long position);
        void seek(int index, long position);
        void add(int offset, List<T> items);
        void remove(int start, int end);
        void prepare();
    }

    private final Adapter<T> adapter;
    private final int bound;
    private List<T> catalog = Collections.emptyList();
    /** Catalog index of the playlist's first item, and the playlist's size. */
    private int start, size;
    private boolean active;
    /** Above zero while the queue itself is changing the playlist. */
    private int changes;

    WindowQueue(Adapter<T> adapter, int bound) {
        this.adapter = adapter;
        this.bound = bound;
    }

    void set(List<T> items, int index, long position) {
        catalog = items;
        // Strictly more than bound: a catalog of exactly bound items is handed over whole and
        // stays inactive.
        active = items.size() > bound;
        start = active ? first(index) : 0;
        size = active ? bound : items.size();
        // Raised around the adapter calls and lowered in finally, so it returns to its value even
        // if the adapter throws.
        changes++;
        try {
            adapter.set(copy(start, size), index - start, position);
        } finally {
            changes--;
        }
    }

    void seek(int index, long position) {
        // Inside the window a relative seek is enough; outside it the window is rebuilt around
        // index and prepared again.
        if (index >= start && index < start + size) {
            adapter.seek(index - start, position);
            return;
        }
        start = first(index);
        size = bound;
        changes++;
        try {
            adapter.set(copy(start, size), index - start, position);
            adapter.prepare();
        } finally {
            changes--;
        }
    }

    /** Moves the window so that the current item has its place in it again. */
    void recenter() {
        if (!active) return;
        int current = index();
        int target = first(current);
        if (target == start) return;
        // While active the window always holds bound items, so targetEnd - end equals target -
        // start, the count removed from the front.
        int end = start + size, targetEnd = target + bound;
        changes++;
        try {
            if (target > start) {
                // Items after the window are added before those in front are dropped.
                adapter.add(size, copy(end, targetEnd - end));
                adapter.remove(0, target - start);
            } else {
                // Moving back drops the tail past targetEnd, then inserts the missing head at
                // position 0; e.g. start 8, target 6, bound 5: remove playlist 3..5, then add
                // catalog 6..7.
                adapter.remove(targetEnd - start, size);
                adapter.add(0, copy(target, start - target));
            }
            start = target;
            size = bound;
        } finally {
            changes--;
        }
    }

    boolean changing() { return changes > 0; }

    boolean active() { return active; }

    int count() { return size; }

    /** The catalog index of the player's current item. */
    int index() { return start + adapter.index(); }

    private int first(int index) {
        // Puts index (bound-1)/2 places after the window's start, clamped so the window fits the
        // catalog; e.g. bound 5 and 20 items: index 10 gives 8, index 1 gives 0, index 19 gives
        // 15.
        return Math.max(0, Math.min(index - (bound - 1) / 2, catalog.size() - bound));
    }

    private List<T> copy(int from, int count) {
        // subList is a view of the catalog; the copy gives the adapter an independent list.
        return new ArrayList<>(catalog.subList(from, from + count));
    }
}
