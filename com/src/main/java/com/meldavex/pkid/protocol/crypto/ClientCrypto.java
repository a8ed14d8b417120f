/*
 * Client half of the signed request and reply exchange. signRequest takes a SHA-1 hash of the
 * request bytes, keeps the plain hash, and returns it RSA-encrypted with the server's public key.
 * verifyReply then checks the reply signature with that same key and compares the hash the server
 * echoed against the kept one. The kept hash is cleared after every verifyReply, so each
 * signRequest allows exactly one verifyReply. One instance serves one exchange at a time, because
 * an overlapping signRequest overwrites the hash that is waiting.
 */
package com.meldavex.pkid.protocol.crypto;

import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This crypto object represents the parts of the PKID client that require
 * crypto. This class supports request authentication and response verification.
 * It does not support commands.
 */
public class ClientCrypto extends NetCrypto {
    /**
     * This key is used to verify the reply signature and to encrypt the
     * request hash.
     */
    private final PublicKey key;
    /**
     * This hash is for replay attack protection. The reply must carry the
     * same request hash for it to be accepted.
     */
    private byte[] requestHashExpected;

    /**
     * Create a new client crypto object.
     * 
     * @param key The key to use to verify reply signatures and encrypt the
     *        request hash.
     */
    public ClientCrypto(PublicKey key) {
        this.key = key;
    }

    /**
     * Sign the request.  This method computes and saves the request hash, and encrypts it.
     * @param request The entire contents of the indefinite length DER sequence.
     * @return The encrypted hash that was saved as the request hash.
     * @throws EncodingException in the event the request cannot be hashed or the hash
     * cannot be encrypted.
     */
    public byte[] signRequest(byte[] request) throws EncodingException {
        MessageDigest messageDigest = null;
        try {
            messageDigest = SecurityFactory.getInstance().getMessageDigest(NetCrypto.MESSAGE_DIGEST_ALGORITHM);

            // The plain digest is kept, not the encrypted one. verifyReply compares the server's
            // echo against this value, and SHA-1 gives 20 bytes.
            requestHashExpected = messageDigest.digest(request);
        } catch (NoSuchAlgorithmException e) {
            throw new EncodingException("Unable to hash the request due to a missing algorithm: " + NetCrypto.MESSAGE_DIGEST_ALGORITHM, e);
        } finally {
            SecurityCleaner.getInstance().clear(messageDigest);
        }

        Cipher cipher = null;
        try {
            cipher = SecurityFactory.getInstance().getCipher(NetCrypto.CIPHER_ALGORITHM);
            // Encrypting with the public key means only the holder of the matching private key can
            // recover the hash. In this code that holder is ServerCrypto.verifyRequest.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // If encryption fails from here on, requestHashExpected is still set from the digest
            // step. A following verifyReply will then not throw IllegalStateException.
            return cipher.doFinal(requestHashExpected);
            
        } catch (NoSuchAlgorithmException e) {
            throw new EncodingException("Unable to encrypt the request hash due to a missing algorithm: " + NetCrypto.CIPHER_ALGORITHM, e);
        } catch (NoSuchPaddingException e) {
            throw new EncodingException("Unable to encrypt the request hash due to a missing algorithm: " + NetCrypto.CIPHER_ALGORITHM, e);
        } catch (InvalidKeyException e) {
            throw new EncodingException("Unable to encrypt the request hash due to an invalid key", e);
        } catch (IllegalBlockSizeException e) {
            throw new EncodingException("Unable to encrypt the request hash due to an illegal block size", e);
        } catch (BadPaddingException e) {
            throw new EncodingException("Unable to encrypt the request hash due to bad padding", e);
        } finally {
            SecurityCleaner.getInstance().clear(cipher);
        }
    }

    /**
     * Verify the reply with the key given at construction time. Check the hash
     * to detect a replay attack.
     * 
     * @param reply The contents of the indefinite length DER sequence as sent
     *        by the server.
     * @param replySig The signature for the reply.
     * @param requestHash The request hash sent by the server. This is compared
     *        with the unencrypted hash saved by {@link #signRequest(byte[])}.
     * @throws DecodingException if the signature does not match.
     * @throws IllegalStateException if there was no preceeding
     *         {@link #signRequest(byte[])}.
     */
    public void verifyReply(byte[] reply, byte[] replySig, byte[] requestHash) throws DecodingException { // check the signature.
        Signature verifier = null;
        try {
            // This check is inside the try, so the finally block still runs when it throws. The
            // IllegalStateException itself is not caught, so it reaches the caller.
            if (requestHashExpected == null) {
                throw new IllegalStateException("verifyReply() without a signRequest()");
            }

            verifier = SecurityFactory.getInstance().getSignature(NetCrypto.SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // The signature covers exactly these reply bytes. Any change in them, even one byte,
            // makes verify return false.
            verifier.update(reply);

            boolean verified = verifier.verify(replySig);

            if (!verified) {
                throw new DecodingException("Bad reply. Signature does not match.");
            }

            // The echoed hash is compared only after the signature passes, so it is trusted only
            // once the key holder is shown to have sent it. A null or 19-byte requestHash compares
            // unequal and ends in DecodingException.
            if (!Arrays.equals(requestHashExpected, requestHash)) {
                throw new DecodingException("Bad reply. Request hash does not match.");
            }
        } catch (SignatureException e) {
            throw new DecodingException("Unable to verify reply signature.", e);
        } catch (InvalidKeyException e) {
            throw new DecodingException("Unable to verify reply signature.", e);
        } catch (NoSuchAlgorithmException e) {
            throw new DecodingException("Unable to verify reply signature.", e);
        } finally {
            // The kept hash is cleared on every outcome, whether success or failure. A second
            // verifyReply for the same request therefore throws IllegalStateException, and a retry
            // needs a fresh signRequest.
            requestHashExpected = null;
            SecurityCleaner.getInstance().clear(verifier);
        }
    }
}
