/*
 * Holds the algorithm names and random source shared by the client and server crypto classes. Both
 * ends must use the same names for the hash, the cipher and the signature, or hashes and
 * signatures will not match.
 */
package com.meldavex.pkid.protocol.crypto;

import com.meldavex.security.SecurityFactory;

import java.security.SecureRandom;

public abstract class NetCrypto {
    /**
     * Length in bytes of the command nonce.
     */
    public static final int COMMAND_NONCE_LENGTH = 10;
    /**
     * The message digest used for the request hash is "SHA-1".
     */
    protected static final String MESSAGE_DIGEST_ALGORITHM = "SHA-1";
    /**
     * The Cipher algorithm used on the Request Hash is "RSA".
     */
    protected static final String CIPHER_ALGORITHM = "RSA";
    /**
     * The Signature algorithm used for signing the reply and sign the
     * "command". This is "SHA1withRSA".
     */
    protected static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * This delegates each call to SecurityFactory. It is final so that no subclass can swap in
     * another random source.
     */
    public final SecureRandom getSecureRandom() {
        return SecurityFactory.getInstance().getSecureRandom();
    }
}
