/*
 * Server half of the signed exchange, mirroring ClientCrypto. verifyRequest hashes the request
 * with SHA-1, decrypts the client's encrypted hash with the private key, and requires the two to
 * match. It keeps the hash so getRequestHash can place it in the reply. signReply signs the reply
 * with the same private key, which the client checks with the matching public key. verifyCommand
 * checks a nonce signature with the public key, which pairs with the private key held by
 * LocalClientCrypto. Calls must run in the order verifyRequest, then getRequestHash, then
 * signReply. The kept hash is per request, so one instance handles one request at a time.
 */
package com.meldavex.pkid.protocol.crypto;

import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This crypto object represents the parts of the PKID server that require
 * crypto. This class supports request verification, response signing and
 * handling of commands (at least the verification).
 */
public final class ServerCrypto extends NetCrypto {
    /**
     * This key is used to verify the command signature when commands are
     * allowed.
     */
    private final PublicKey publicKey;
    /**
     * This key is used to create the reply signature and to validate the
     * request hash. The other end is the client.
     */
    private final PrivateKey privateKey;
    /**
     * This is the hash computed from the request. We set this so it
     * can be included in the reply, which protects against replay attacks.
     */
    private byte[] requestHash;

    /**
     * Create a new crypto endpoint.
     * 
     * @param publicKey The public key that is used to verify the command
     *        signature.
     * @param privateKey The private key used to decrypt the request hash and
     *        sign the reply.
     */
    public ServerCrypto(PublicKey publicKey, PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /**
     * Verify the request given the signature using the private key
     * given at the construction time. The request encrypted hash will be
     * decrypted and matched against the computed request hash. If no match,
     * this throws an exception.
     * @param request The entire contents of the indefinite length DER sequence
     * sent by the client. The request hash is computed from this.
     * @param encryptedRequestHash The item that is hopefully the encrypted hash
     * of the request. This is decrypted using the key given at construction time.
     * @throws DecodingException in the event that the request hash does not match.
     */
    public void verifyRequest(byte[] request, byte[] encryptedRequestHash) throws DecodingException {
        // hash the request
        MessageDigest messageDigest = null;
        try {
            // update followed by digest gives the same 20-byte SHA-1 value as the client's single
            // digest(request) call over the same bytes.
            messageDigest = SecurityFactory.getInstance().getMessageDigest(MESSAGE_DIGEST_ALGORITHM);
            messageDigest.update(request);
            
            // The hash is stored before the decryption and comparison. getRequestHash therefore
            // returns it even when verification fails further down, and each call overwrites the
            // previous request's hash.
            requestHash = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new DecodingException("Unable to hash the request due to a missing algorithm: " + NetCrypto.MESSAGE_DIGEST_ALGORITHM, e);
        } finally {
            SecurityCleaner.getInstance().clear(messageDigest);
        }

        // Decrypt the hash sent by the client.
        // verify the two are the same.
        byte[] requestHashExpected;
        try {
            Cipher cipher = SecurityFactory.getInstance().getCipher(NetCrypto.CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, this.privateKey);
            // Data encrypted under a different public key, or altered on the way, usually fails
            // RSA padding here. That failure surfaces as the BadPaddingException branch below.
            requestHashExpected = cipher.doFinal(encryptedRequestHash);
        } catch (NoSuchAlgorithmException e) {
            throw new DecodingException("Unable to decrypt hash the request due to a missing algorithm: " + NetCrypto.MESSAGE_DIGEST_ALGORITHM, e);
        } catch (NoSuchPaddingException e) {
            throw new DecodingException("Unable to decrypt hash the request due to a missing algorithm: " + NetCrypto.MESSAGE_DIGEST_ALGORITHM, e);
        } catch (InvalidKeyException e) {
            throw new DecodingException("Unable to decrypt the request hash due to an invalid key", e);
        } catch (IllegalBlockSizeException e) {
            throw new DecodingException("Unable to decrypt the request hash due to an illegal block size", e);
        } catch (BadPaddingException e) {
            throw new DecodingException("Unable to decrypt the request hash due to bad padding", e);
        }

        // Both values must hold the same bytes. A 20-byte computed hash against a decrypted value
        // of any other length is unequal and throws.
        if (!MessageDigest.isEqual(requestHash, requestHashExpected)) {
            throw new DecodingException("Bad request. Hash does not match.");
        }
    }

    /**
     * Get the request hash if one was computed.
     * @see #verifyRequest(byte[], byte[])
     * @return The request hash or <code>null</code> if the hash was not computed..
     */
    public byte[] getRequestHash() {
        // This returns the stored array itself. A caller that changes its contents changes what
        // later callers see.
        return requestHash;
    }

    /**
     * Use the private key passed into the constructor to sign the reply given.
     * @param reply The contents of the indefinite length sequence which is 
     * the reply sent by the server.
     * @return The signature of the reply using the algorithm
     * {@link #SIGNATURE_ALGORITHM}.
     * @throws EncodingException If there is any key or signing exception.
     */
    public byte[] signReply(byte[] reply) throws EncodingException {
        Signature signature = null;
        try {
            signature = SecurityFactory.getInstance().getSignature(NetCrypto.SIGNATURE_ALGORITHM);
            // The reply is signed with the private key that also decrypted the request hash. The
            // client's single public key therefore covers both checks.
            signature.initSign(privateKey);
            signature.update(reply);
            
            return signature.sign(); // Never returns null
        } catch (SignatureException e) {
            throw new EncodingException("Unable to sign reply.", e);
        } catch (InvalidKeyException e) {
            throw new EncodingException("Unable to sign reply.", e);
        } catch (NoSuchAlgorithmException e) {
            throw new EncodingException("Unable to sign reply.", e);
        } finally {
            SecurityCleaner.getInstance().clear(signature);
        }
    }

    /**
     * Verify the signature of a nonce (COMMAND_NONCE_LENGTH bytes of data)
     * with the public key provided in the constructor. This is used to
     * verify the local commands.
     * 
     * @param nonce The nonce (random bytes) that is verified.
     * @param signedNonce The signature for the nonce using the algorithm
     * {@link #SIGNATURE_ALGORITHM}.
     * @throws DecodingException if the signature does not match or there is any
     * key or signing exception.
     */
    public void verifyCommand(byte[] nonce, byte[] signedNonce) throws DecodingException {
        // The length is checked before any crypto work. A 10-byte nonce passes, while 9 or 11
        // bytes are rejected, and a null nonce throws NullPointerException.
        if (nonce.length != COMMAND_NONCE_LENGTH) {
            throw new DecodingException("Unable to verify command. Invalid nonce length.");
        }
        Signature signature = null;
        try {
            signature = SecurityFactory.getInstance().getSignature(NetCrypto.SIGNATURE_ALGORITHM);

            // This public key pairs with LocalClientCrypto's private key, not with this class's
            // private key.
            signature.initVerify(publicKey);
            signature.update(nonce);

            // A false result means the nonce was not signed by the matching private key. A
            // malformed signature may instead throw SignatureException, which is handled below.
            if (!signature.verify(signedNonce)) {
                throw new DecodingException("Bad command. Signature does not match.");
            }
        } catch (SignatureException e) {
            throw new DecodingException("Unable to verify command.", e);
        } catch (InvalidKeyException e) {
            throw new DecodingException("Unable to verify command.", e);
        } catch (NoSuchAlgorithmException e) {
            throw new DecodingException("Unable to verify command.", e);
        } finally {
            SecurityCleaner.getInstance().clear(signature);
        }
    }
}
