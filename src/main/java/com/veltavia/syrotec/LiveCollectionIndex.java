package com.veltavia.syrotec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Names the channels of the live collections (favourites, all channels) so that they can be found
 * again in their source folder: a channel is its folder, its name and which repeat of that name it
 * is in the folder (occurrence), so two channels with the same name stay apart and an entry still
 * matches after the folder's order changed.
 */
public final class LiveCollectionIndex {
    private LiveCollectionIndex() {}

    public static final class Entry {
        public final String category;
        public final int index;
        public final String name;
        public final String logo;
        public final int occurrence;

        public Entry(String category, int index, String name, String logo, int occurrence) {
            this.category = category;
            this.index = index;
            this.name = name;
            this.logo = logo;
            this.occurrence = occurrence;
        }

        /** The identity of the channel, independent of its index and logo. */
        public String key() {
            return category + '\u0000' + name + '\u0000' + occurrence;
        }
    }

    /**
     * The entries of one folder, in the folder's order: names and logos are parallel, a missing or
     * null value becomes "", and each name counts its earlier repeats as its occurrence.
     */
    public static List<Entry> entries(String category, List names, List logos) {
        List<Entry> result = new ArrayList<>(names.size());
        Map<String, Integer> seen = new HashMap<>();
        for (int i = 0; i < names.size(); i++) {
            Object rawName = names.get(i);
            String name = rawName == null ? "" : String.valueOf(rawName);
            Object rawLogo = i < logos.size() ? logos.get(i) : null;
            Integer count = seen.get(name);
            int occurrence = count == null ? 0 : count;
            seen.put(name, occurrence + 1);
            result.add(new Entry(category, i, name, rawLogo == null ? "" : String.valueOf(rawLogo),
                    occurrence));
        }
        return result;
    }

    /** The entry of source that is the same channel as wanted, or null when the folder lacks it. */
    public static Entry resolve(Entry wanted, List source) {
        if (wanted == null || source == null) return null;
        String key = wanted.key();
        for (Object item : source) {
            Entry entry = (Entry) item;
            if (entry.key().equals(key)) return entry;
        }
        return null;
    }
}
