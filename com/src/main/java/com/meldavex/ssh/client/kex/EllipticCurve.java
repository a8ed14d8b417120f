/*
 * Holds one side of an ECDH agreement on a named curve: the local key pair, the peer's point and
 * the cached shared secret. getW creates the key pair on first use and returns its encoded public
 * point. setServerEphemeralPublicKey decodes the peer point, and getSharedSecret then combines the
 * two, so calls must come in that order. clear wipes the key material and the helper objects.
 */
package com.meldavex.ssh.client.kex;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.openssh.SshEncodedECDSAPublicKeySpec;
import com.meldavex.ssh.util.BufferUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreement;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;

public class EllipticCurve
{
    private String curveName;
    
    private KeyPairGenerator myKeyPairGenerator;
    private KeyPair myKeyPair;
    private KeyFactory myKeyFactory;
    private KeyAgreement myKeyAgree;

    private ECPoint yourPublicValue;

    /**
     * Computed once and returned as the same array on every later call. clear zeroes it, which
     * also zeroes the array callers were given.
     */
    private byte[] sharedSecret;

    EllipticCurve(String curve) throws NoSuchAlgorithmException
    {
        this.myKeyPairGenerator = SecurityFactory.getInstance().getKeyPairGenerator("EC");
        this.myKeyAgree = SecurityFactory.getInstance().getKeyAgreement("ECDH");
        this.myKeyFactory = SecurityFactory.getInstance().getKeyFactory("EC");
        this.curveName = curve;
    }

    byte[] getW() throws InvalidAlgorithmParameterException
    {
        // Generating the key pair lazily keeps it stable across repeated calls, so the point sent
        // to the server matches the private key used later.
        if (myKeyPair == null) {
            myKeyPairGenerator.initialize(new ECGenParameterSpec(curveName));
            myKeyPair = myKeyPairGenerator.generateKeyPair();
        }

        X9ECParameters x9 = ECNamedCurveTable.getByName(curveName);
        // The field size in bits, such as 256 for secp256r1, sets the coordinate width passed to
        // the encoder.
        int curveSize = x9.getCurve().getFieldSize();

        ECPoint w = ((ECPublicKey)myKeyPair.getPublic()).getW();
        return SshEncodedECDSAPublicKeySpec.encodeECPoint(w, curveSize);
    }

    byte[] getSharedSecret() throws InvalidKeySpecException, InvalidKeyException
    {
        PublicKey yourPublicKey = null;
        try {
            if (sharedSecret == null) {
                // The peer key takes the params of the local public key, so both keys sit on the
                // same curve.
                yourPublicKey = myKeyFactory.generatePublic(new ECPublicKeySpec(yourPublicValue,
                  ((ECPublicKey)myKeyPair.getPublic()).getParams()));

                myKeyAgree.init(myKeyPair.getPrivate());
                myKeyAgree.doPhase(yourPublicKey, true);

                sharedSecret = myKeyAgree.generateSecret();
            }

            return sharedSecret;
        } finally {
            if (yourPublicKey != null) {
                // Only the temporary peer key object is cleared here; the cached secret stays for
                // later calls.
                SecurityCleaner.getInstance().clear(yourPublicKey);
            }
        }
    }

    void setServerEphemeralPublicKey(byte[] publicKey)
    {
        yourPublicValue = SshEncodedECDSAPublicKeySpec.decodeECPoint(publicKey, curveName);
    }

    public void clear()
    {
        SecurityCleaner.getInstance().clear(myKeyPair);
        BufferUtils.zeroize(sharedSecret);
        SecurityCleaner.getInstance().clear(myKeyPairGenerator);
        SecurityCleaner.getInstance().clear(myKeyAgree);
    }

    String getCurveName()
    {
        return curveName;
    }
}
