/*
 * An immutable value holder; both strings are fixed at construction and may be null.
 */
package unnamed;

/**
 * One row of the live menu's channel list: the channel's name and the URL of its logo.
 */
public final class ChannelItem {
    public final String name;
    public final String logo;

    public ChannelItem(String name, String logo) {
        this.name = name;
        this.logo = logo;
    }
}
