/*
 * Engine stores each value's IV in front of its ciphertext.
 */
package unnamed;

/** Encrypts and decrypts the values the secure storage plugin keeps. */
public interface DataCipher {
    byte[] encrypt(byte[] input) throws Exception;

    byte[] decrypt(byte[] input) throws Exception;
}
