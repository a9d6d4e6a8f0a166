/*
 * Carries mutable public fields that the main screen fills in and the player reads when it opens.
 */
package unnamed;

import java.util.ArrayList;

/**
 * What the main screen hands the player when it opens it: the channel list (URLs, names, which
 * ones may switch in place, logo URLs), the selected index, the commentary rows (labels, stream
 * URLs, tags) and the overlay menu's data (mode flag, key/value pairs, heading and subtitle).
 */
public final class PlayerRequest {
    /**
     * Every list and string starts empty instead of null, so the player can read fields the caller
     * never set.
     */
    public ArrayList channelUrls = new ArrayList();
    public ArrayList channelNames = new ArrayList();
    /**
     * Defaults to 0, the first channel.
     */
    public int selectedIndex;
    /**
     * Starts as an empty array, so any lookup must check its length before reading an index.
     */
    public boolean[] channelDisabled = new boolean[0];
    public ArrayList dubLabels = new ArrayList();
    public ArrayList dubSourceIds = new ArrayList();
    public boolean vod;
    public ArrayList dubTags = new ArrayList();
    public ArrayList channelSubtitles = new ArrayList();
    public ArrayList keys = new ArrayList();
    public ArrayList values = new ArrayList();
    public String heading = "";
    public String subtitle = "";

    public PlayerRequest() {}
}
