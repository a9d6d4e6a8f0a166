/*
 * Names the three ways a stored string list can be encoded; the order matters because the ordinal
 * is what is sent.
 */
package unnamed;

/**
 * How a stored string list is encoded, as getStringList reports it: the platform's own encoding
 * (read back through getPlatformEncodedStringList), JSON written by the UI, or a plain string that
 * is no list. Travels on the channel as its ordinal.
 */
public enum ListEncoding {
    PLATFORM_ENCODED,
    JSON_ENCODED,
    UNEXPECTED_STRING
}
