/*
 * Wraps an RSA public key spec as an SSH "ssh-rsa" key: it reports the key type and the accepted
 * signature algorithm names, builds a JCA PublicKey from the stored spec, and writes the algorithm
 * name, exponent and modulus as three length-prefixed fields.
 */
package com.meldavex.security.keyfile.openssh;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.util.SshBuffer;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>An SSH public key containing a RSA key.</p>
 * 
 * <p>An RSA public key is stored as:<br>
 * <br>Field Name<br>
 * <br>---------------------<br>
 * Type (ssh-rsa)<br>
 * <br>Public exponent (e)<br>
 * <br>Modulus (n)<br></p>
 * <br>
 * 
 * @exclude
 */
public final class SshEncodedRSAPublicKeySpec extends SshEncodedPublicKeySpec {
    private final RSAPublicKeySpec spec;

    /**
     * Creates a new SshEncodedRSAPublicKeySpec with the specified spec
     * 
     * @param spec the key spec
     */
    public SshEncodedRSAPublicKeySpec(RSAPublicKeySpec spec) {
        this.spec = spec;
    }

    @Override
    public String getType() {
        return "ssh-rsa";
    }

    @Override
    public List getSupportedAlgorithms() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls.
        final List supportedAlgs = new ArrayList();
        supportedAlgs.add("rsa-sha2-512");
        supportedAlgs.add("rsa-sha2-256");
        supportedAlgs.add("ssh-rsa-sha2-256@meldavex.com");
        supportedAlgs.add("ssh-rsa");
        return supportedAlgs;
    }

    @Override
    public KeySpec getPublicKeySpec() {
        return spec;
    }
    
    @Override
    public PublicKey getPublicKey() throws NoSuchAlgorithmException,
                                           InvalidKeySpecException {
        KeyFactory factory = SecurityFactory.getInstance().getKeyFactory("RSA");
        return factory.generatePublic(getPublicKeySpec());
    }

    @Override
    public byte[] encode(final String algorithm) {
        // getBytes() with no charset uses the platform default encoding.
        byte[] alg = algorithm.getBytes();
        // toByteArray() gives big-endian two's complement, adding a leading zero byte when the top
        // bit is set, so the value stays positive.
        byte[] publicExponent = spec.getPublicExponent().toByteArray();
        byte[] modulus = spec.getModulus().toByteArray();

        // Each field takes a 4-byte length prefix. For example, "ssh-rsa" (7), exponent 65537 (3)
        // and a 2048-bit modulus (257) give 7+4+3+4+257+4 = 279 bytes.
        byte[] bytes = new byte[alg.length + 4 +
                                publicExponent.length + 4 +
                                modulus.length + 4];
        final SshBuffer buf = new SshBuffer(bytes);
        buf.putString(alg);
        buf.putString(publicExponent);
        buf.putString(modulus);

        return bytes;
    }
}
