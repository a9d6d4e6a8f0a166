/*
 * Lists the key wrapping algorithms, each tied to the factory that builds its cipher from a
 * transformation string.
 */
package unnamed;

/** The algorithms that wrap the secure storage plugin's AES key, each with its key cipher factory. */
public enum KeyCipherAlgorithm {
    RSA_ECB_OAEPwithSHA_256andMGF1Padding(new KeyCipherFactory("RSA/ECB/OAEPWithSHA-256AndMGF1Padding"));

    public final KeyCipherFactory factory;

    KeyCipherAlgorithm(KeyCipherFactory factory) {
        this.factory = factory;
    }
}
