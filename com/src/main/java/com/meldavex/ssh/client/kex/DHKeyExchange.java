/*
 * Holds the state shared by the Diffie-Hellman exchanges: the DiffieHellman helper, the digest for
 * the exchange hash, the shared secret K, the hash H and the client value e. Subclasses call
 * init() when their exchange starts and fill e, K and H as messages arrive. The getters pass K, H
 * and the digest to the rest of the session, and clear() wipes them all.
 */
package com.meldavex.ssh.client.kex;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.util.BufferUtils;
import com.meldavex.ssh.util.LocalizedMsg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base class for all diffie-hellman Key Exchange classes
 */
public abstract class DHKeyExchange extends KeyExchange {
    /**
     * Package-private, so subclasses in this package call setP, setG, getE, setF and getK on it
     * directly; null until init().
     */
    DiffieHellman dh;
    MessageDigest messageDigest;
    
    byte[] K;
    protected byte[] H;

    protected byte e[];

    DHKeyExchange( SessionIO io, SshNegotiatedAlgorithms algs ) {
        super( io, algs );
    }
    
    /* initialise the message digest and dh */
    protected void init( MessageDigest messageDigest ) throws LocalDisconnectException {
        try {
            this.messageDigest = messageDigest;            
            // A new helper is made on every call, so calling init() again drops any key pair
            // already generated.
            dh = new DiffieHellman();
            dh.init();
        } catch (NoSuchAlgorithmException e) {
            throw new LocalDisconnectException( 3,
                                                new LocalizedMsg( "com.meldavex.ssh.util.Resources", "ad", //$NON-NLS-1$
                                                new Object[]{e.getMessage()} ),
                                                e );
        }
    }
    
    @Override
    public void clear() {
        super.clear();
        
        // dh is still null if clear() runs before init().
        if ( dh != null ) {
            dh.clear();
        }
        SecurityCleaner.getInstance().clear( messageDigest );
        BufferUtils.zeroize(K);
        BufferUtils.zeroize(H);
        BufferUtils.zeroize(e);
    }
    
    @Override
    public byte[] getK() {
        // Null until a subclass has processed the server's reply.
        return K;
    }
    
    @Override
    public byte[] getH() {
        return H;
    }
    
    @Override
    public MessageDigest getMessageDigest() {
        return messageDigest;
    }
}
