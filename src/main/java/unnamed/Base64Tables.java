package unnamed;

/**
 * Holds the table built from the standard Base64 alphabet, computed once at class load.
 */
public abstract class Base64Tables {
  public static final byte[] STANDARD_ALPHABET;

  static {
    Base64EncoderCompanion companion = Base64EncoderCompanion.INSTANCE;
    STANDARD_ALPHABET =
        Base64Encoder.forAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").table;
    // The URL-safe alphabet is built as well, but its table is not kept.
    Base64Encoder.forAlphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
  }
}
