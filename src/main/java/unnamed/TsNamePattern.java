/*
 * Holds a kind and a compiled, case-insensitive name pattern.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Channel-name patterns of the player (kind 0: names marked HD, FHD, UHD or 4K, whose TS streams
 * are read without access-unit detection).
 */
public final class TsNamePattern {
    public final int kind;
    public final Pattern pattern;

    public TsNamePattern(int kind) {
        this.kind = kind;
        // The lookarounds require a non-alphanumeric neighbour or the string's edge: "Sport 4K"
        // and "News-HD" match, but "HDTV" and "uhd2" do not.
        this.pattern = Pattern.compile("(?i)(?<![a-z0-9])(?:hd|fhd|uhd|4k)(?![a-z0-9])");
    }
}
