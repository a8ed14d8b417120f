package com.meldavex.security.util;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * Static utility class for calculating fingerprints for a {@link PublicKey}
 * using the MD5 hashing algorithm.
 */

public class FingerprintMD5
{
    /**
     * Calculates the MD5 fingerprint for the public key.
     * @param publicKey public key.
     * @return A MD5 fingerprint representation of the public key.
     * @throws NoSuchAlgorithmException if the underlying algorithm is not supported.
     */
    public static String calculate(PublicKey publicKey) throws NoSuchAlgorithmException
    {
        // The key is first put into SSH wire encoding, so the fingerprint covers those bytes.
        byte[] encodedPublicKey = SshEncodedPublicKeySpec.create(publicKey).encode();
        return calculate(encodedPublicKey);
    }

    /**
     * Calculates the MD5 fingerprint for the public key.
     * @param encodedPublicKey encoded public key.
     * @return A MD5 fingerprint representation of the public key, expressed
     * as hex digit pairs separated by ':'.
     * @throws NoSuchAlgorithmException if the underlying algorithm is not supported.
     */
    public static String calculate(byte[] encodedPublicKey) throws NoSuchAlgorithmException
    {
        // The digest comes from SecurityFactory, so the provider is chosen there.
        // NoSuchAlgorithmException reaches the caller.
        MessageDigest md5 = SecurityFactory.getInstance().getMessageDigest("MD5");
        byte[] digest = md5.digest(encodedPublicKey);
        // The 16-byte digest gives 47 characters: 32 lowercase hex digits joined by 15 colons.
        return Hex.toHex(digest, ':');
    }
}
