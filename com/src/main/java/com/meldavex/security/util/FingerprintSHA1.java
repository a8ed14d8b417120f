package com.meldavex.security.util;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * Static utility class for calculating fingerprints for a {@link PublicKey}
 * using the SHA1 hashing algorithm.
 */

public class FingerprintSHA1
{
    /**
     * Calculates the SHA1 fingerprint for the public key.
     * @param publicKey public key.
     * @return A SHA1 fingerprint representation of the public key.
     * @throws NoSuchAlgorithmException if the SHA1 algorithm is not supported.
     */
    public static String calculate(PublicKey publicKey) throws NoSuchAlgorithmException
    {
        byte[] encodedPublicKey = SshEncodedPublicKeySpec.create(publicKey).encode();
        return calculate(encodedPublicKey);
    }

    /**
     * Calculates the SHA1 fingerprint for the public key.
     * @param encodedPublicKey encoded public key.
     * @return A SHA1 fingerprint representation of the public key.
     * @throws NoSuchAlgorithmException if the SHA1 algorithm is not supported.
     */
    public static String calculate(byte[] encodedPublicKey) throws NoSuchAlgorithmException
    {
        // The name "SHA1" is passed to SecurityFactory exactly as written, and a missing algorithm
        // reaches the caller.
        MessageDigest sha1 = SecurityFactory.getInstance().getMessageDigest("SHA1");
        byte[] digest = sha1.digest(encodedPublicKey);
        // The 20-byte digest gives 65 characters: "x", ten 6-character pairs, a 3-character even
        // tail, and "x".
        return BubbleBabble.toBubbleBabble(digest);
    }
}
