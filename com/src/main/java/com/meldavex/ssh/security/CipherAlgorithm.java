package com.meldavex.ssh.security;

import java.nio.ByteBuffer;

/**
 * CipherAlgorithm represents an instance of an encryption algorithm for use by the SSH protocol.
 *
 * The general usage for a cipher algorithm is:
 * <ul>
 *   <li>call init () with key,iv parameters
 *   <li>call update() to encrypt or decrypt .. call update() again with more data, if necessary.
 *   <li>call clear() to clear out sensitive data
 * </ul>
 */
public interface CipherAlgorithm
{
    /**
     * Mode specifying that the cipher should be used to encrypt data.
     */
    int ENCRYPT_MODE = 0;

    /**
     * Mode specifying that the cipher should be used to decrypt data.
     */
    int DECRYPT_MODE = 1;

    /**
     * Returns the length in bytes of the key to be used with the cipher.
     */
    int getKeyLength ();

    /**
     * Returns the size in bytes of the data blocks this cipher uses.
     */
    int getBlockSize ();

    /**
     * Returns the name of the mode for the algorithm.
     */
    String getMode ();

    /**
     * Initializes the cipher instance so that it can be used to encrypt or decrypt data.
     *
     * @param mode ENCRYPT_MODE or DECRYPT_MODE
     * @param key the secret key that will be used to encrypt or decrypt data
     * @param iv the initialization vector that will be used to encrypt or decrypt data
     * @throws SSHSecurityException if an error occurs trying to initialize the cipher.
     */
    void init (int mode, byte key[], byte[] iv) throws SSHSecurityException;

    /**
     * Encrypts or decrypts data.
     * @param src the input buffer with encrypted or decrypted data
     * @param srcOfs the offset of where to get data
     * @param srcLen the max number of bytes to get from the src buffer.
     * @param dest a byte buffer to store the output data
     * @param destOfs the offset of where to put the output data
     * @throws SSHSecurityException if an error occurs trying to process data
     */
    void update (byte src[], int srcOfs, int srcLen, byte[] dest, int destOfs) throws SSHSecurityException;

    /**
     * Encrypts or decrypts data.
     *
     * @param src the input buffer with encrypted or decrypted data
     * @param dest a byte buffer to store the output data
     * @throws SSHSecurityException if an error occurs trying to process data
     */
    void update (ByteBuffer src, ByteBuffer dest) throws SSHSecurityException;

    /**
     * Clears out all of the algorithm's sensitive data.
     */
    void clear ();
}
