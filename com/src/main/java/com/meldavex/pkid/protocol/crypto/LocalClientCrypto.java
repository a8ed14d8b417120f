/*
 * Client crypto that also holds a private key, so it can sign command nonces as well as requests.
 * It inherits signRequest and verifyReply, which use the public key. signCommand signs a nonce
 * with the private key, and ServerCrypto.verifyCommand checks that signature with its own public
 * key. The two keys must therefore pair with the server's keys in opposite directions. The private
 * key field is named key like the parent's field, but the parent's field is private, so here key
 * always means the private key.
 */
package com.meldavex.pkid.protocol.crypto;

import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public final class LocalClientCrypto extends ClientCrypto {
    /**
     * This is the key used to sign the nonce for locally generated commands.
     */
    private final PrivateKey key;
    
    public LocalClientCrypto(PublicKey publicKey, PrivateKey privateKey) {
        super(publicKey);
        this.key = privateKey;
    }
    
    /**
     * Sign the nonce.
     * @see com.meldavex.pkid.protocol.crypto.NetCrypto#COMMAND_NONCE_LENGTH
     * @param nonce The nonce (random bytes). This is signed with the private
     *       key given in the constructor.
     * @return The signature of the nonce using the algorithm 
     *       {@link #SIGNATURE_ALGORITHM}.
     * @throws EncodingException If there is any key or signing exception.
     */
    public byte[] signCommand(final byte[] nonce) throws EncodingException {
        
        Signature signature = null;
        try {
            signature = SecurityFactory.getInstance().getSignature(NetCrypto.SIGNATURE_ALGORITHM);
            // The private key must pair with the public key given to ServerCrypto, or
            // verifyCommand will reject every signature.
            signature.initSign(key);
            // The nonce length is not checked here. ServerCrypto rejects anything other than
            // COMMAND_NONCE_LENGTH (10) bytes, so a 9-byte nonce signs without error here but
            // fails on the server.
            signature.update(nonce);
            
            return signature.sign(); // Never returns null
        } catch (SignatureException e) {
            throw new EncodingException("Unable to sign command.", e);
        } catch (InvalidKeyException e) {
            throw new EncodingException("Unable to sign command.", e);
        } catch (NoSuchAlgorithmException e) {
            throw new EncodingException("Unable to sign command.", e);
        } finally {
            SecurityCleaner.getInstance().clear(signature);
        }
    }
}
