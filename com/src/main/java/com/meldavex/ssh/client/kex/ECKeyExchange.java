/*
 * Holds the state shared by the elliptic-curve Diffie-Hellman exchanges: an EllipticCurve helper
 * for a named curve, the digest for the exchange hash, the shared secret K, the hash H and the
 * client value Q_C. Subclasses give the curve name to the constructor and call init() with their
 * digest before use. The getters expose K, H and the digest, and clear() wipes them.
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
 * Base class for all Elliptic Curve diffie-hellman Key Exchange classes
 */
public abstract class ECKeyExchange extends KeyExchange {
    EllipticCurve ec;
    MessageDigest messageDigest;

    /**
     * Null until a subclass fills them; clear() zeroizes all three.
     */
    byte[] K, H, Q_C;

    /**
     * Stored by the constructor and used only when init() builds the EllipticCurve, so a
     * NoSuchAlgorithmException from that construction appears at init() as a disconnect.
     */
    private String curveName;

    ECKeyExchange(SessionIO io, SshNegotiatedAlgorithms algs, String curveName) {
        super(io, algs);

        this.curveName = curveName;
    }

    /* initialise the message digest and ec */
    protected void init(MessageDigest messageDigest) throws LocalDisconnectException {
        try {
            this.messageDigest = messageDigest;
            ec = new EllipticCurve(curveName);
        }
        catch (NoSuchAlgorithmException e) {
            throw new LocalDisconnectException(
                3,
                new LocalizedMsg("com.meldavex.ssh.util.Resources", "ad", //$NON-NLS-1$
                new Object[]{e.getMessage()}),
                e
            );
        }
    }
    
    @Override
    public void clear() {
        super.clear();
        
        // ec is still null if clear() runs before init().
        if ( ec != null ) {
            ec.clear();
        }
        SecurityCleaner.getInstance().clear( messageDigest );
        BufferUtils.zeroize(K);
        BufferUtils.zeroize(H);
        BufferUtils.zeroize(Q_C);
    }

    @Override
    public byte[] getK() {
        // Null until a subclass has computed it.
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
