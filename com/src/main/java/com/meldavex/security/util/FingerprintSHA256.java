package com.meldavex.security.util;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * Static utility class for calculating fingerprints for a {@link PublicKey}
 * using the SHA-256 hashing algorithm.
 */

public class FingerprintSHA256
{
    /**
     * Private constructor.
     */
    private FingerprintSHA256()
    {
        // empty
    }

    /**
     * Calculates the SHA-256 fingerprint for the public key.
     * @param publicKey public key.
     * @return A SHA-256 fingerprint representation of the public key.
     * @throws NoSuchAlgorithmException if the SHA-256 algorithm is not supported.
     */
    public static String calculate(PublicKey publicKey) throws NoSuchAlgorithmException
    {
        byte[] encodedPublicKey = SshEncodedPublicKeySpec.create(publicKey).encode();
        return calculate(encodedPublicKey);
    }

    /**
     * Calculates the SHA-256 fingerprint for the public key.
     * @param encodedPublicKey Encoded public key.
     * @return A SHA-256 fingerprint representation of the public key.
     * @throws NoSuchAlgorithmException if the SHA-256 algorithm is not supported.
     */
    public static String calculate(byte[] encodedPublicKey) throws NoSuchAlgorithmException
    {
        // There is no fallback here. If SecurityFactory lacks "SHA-256", the exception goes
        // straight to the caller.
        MessageDigest sha256 = SecurityFactory.getInstance().getMessageDigest("SHA-256");
        byte[] digest = sha256.digest(encodedPublicKey);
        // The 32-byte digest gives 101 characters: "x", sixteen 6-character pairs, a 3-character
        // tail, and "x".
        return BubbleBabble.toBubbleBabble(digest);
    }
}
