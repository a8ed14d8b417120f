package com.meldavex.security.util;

import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * Static utility class for calculating fingerprints for a {@link PublicKey}.
 */
public class Fingerprint
{
    /**
     * Calculates the current fingerprint for the public key.
     * @param publicKey Public key
     * @return A fingerprint representation of the public key
     */
    public static String calculate(PublicKey publicKey)
    {
        byte[] encodedPublicKey = SshEncodedPublicKeySpec.create(publicKey).encode();
        return calculate(encodedPublicKey);
    }

    /**
     * Calculates the current fingerprint for the provided public key data
     * @param encodedPublicKey Encoded public key
     * @return A fingerprint representation of the public key
     */
    public static String calculate(byte[] encodedPublicKey)
    {
        // MD5 is tried first and gives colon-separated hex. The SHA1 fallback gives BubbleBabble,
        // so the output format depends on which digest is available.
        try
        {
            return FingerprintMD5.calculate(encodedPublicKey);
        }
        catch (NoSuchAlgorithmException e)
        {
            // We do a second attempt.
        }

        try
        {
            return FingerprintSHA1.calculate(encodedPublicKey);
        }
        catch (NoSuchAlgorithmException e)
        {
            // Neither algorithm is available; fall back to a placeholder.
        }

        // When neither digest is available, this placeholder is returned and no exception is
        // thrown.
        return "???";
    }
}
