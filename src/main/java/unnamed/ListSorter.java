/*
 * Converts a list of name and logo pairs into channel rows, one per pair, keeping the list's
 * order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Arranges lists for the live channel menu. Kind 5 turns a folder's channels as the UI hands them
 * over (pairs of name and logo URL) into the menu's channel rows, in the UI's order.
 */
public final class ListSorter extends ResultCallback {

    public ListSorter(int kind) {
        super(kind, null);
    }

    @Override
    public Object invoke(Object argument) {
        List source = (List) argument;
        ArrayList rows = new ArrayList(source.size());
        for (Object item : source) {
            Channel pair = (Channel) item;
            // A null name or logo becomes an empty string; other values go through String.valueOf.
            rows.add(new ChannelItem(pair.first == null ? "" : String.valueOf(pair.first),
                    pair.second == null ? "" : String.valueOf(pair.second)));
        }
        return rows;
    }
}
