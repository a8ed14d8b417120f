package com.meldavex.ssh.security;

import java.nio.ByteBuffer;

/**
 * HMacAlgorithm represents an instance of an HMac algorithm.
 *
 * The general usage for a HMac algorithm is:
 * <ul>
 *   <li>call init () with key parameters
 *   <li>call update() one or more times to populate the HMac update value.
 *   <li>call doFinal() to return the HMac.
 * </ul>
 */
public interface HMacAlgorithm
{
    /**
     * Returns the length in bytes of the key to be used with the HMAC.
     */
    int getKeyLength ();

    /**
     * Returns the size in bytes of the resulting HMAC produced by this algorithm.
     */
    int getDigestLength ();

    /**
     * Initializes the algorithm with the passed in key value.
     *
     * @param key the secret key to use with the algorithm
     * @throws SSHSecurityException if an error occurs trying to initialize the HMAC.
     */
    void init (byte key[]) throws SSHSecurityException;

    /**
     * Updates the HMAC with the data array provided.
     * @param src the input buffer
     * @param srcOfs the offset of where to get data
     * @param srcLen the max number of bytes to get from the src buffer.
     */
    void update (byte src[], int srcOfs, int srcLen);

    /**
     * Updates the HMAC with the data buffer provided.
     *
     * @param in the input buffer
     */
    void update (ByteBuffer in);

    /**
     * Updates the HMAC with the single character.
     * @param c the input character
     */
    void update (int c);

    /**
     * Compute the final HMac value.
     *
     * @return the completed hash value
     */
    byte[] doFinal ();

    /**
     * Clears out all of the HMacAlgorithm's sensitive data.
     */
    void clear ();
}
