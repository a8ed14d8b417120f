/*
 * Wraps an elliptic-curve public key as an ECPublicKeySpec with an SSH2 file header. Comment
 * overloads build a header holding a single Comment entry and delegate to the header overloads,
 * and a key object is reduced to its point W and curve parameters. getContent produces the SSH
 * encoding through SshEncodedPublicKeySpec, and getPublicKey regenerates a key from the same spec
 * with the EC KeyFactory.
 */
package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;

public class Ssh2ECDSAPublicKeyFile extends Ssh2PublicKeyFile {

    public static Ssh2ECDSAPublicKeyFile create(String comment, ECPublicKey publicKey) {
        FileHeader.Entry entry = new FileHeader.Entry("Comment", comment);
        // Collections.singletonList gives a fixed one-element list, so the header starts with
        // exactly the Comment entry.
        FileHeader header = new FileHeader(Collections.singletonList(entry));
        return create(header, publicKey);
    }

    public static Ssh2ECDSAPublicKeyFile create(String comment, ECPublicKeySpec publicKeySpec) {
        FileHeader.Entry entry = new FileHeader.Entry("Comment", comment);
        FileHeader header = new FileHeader(Collections.singletonList(entry));
        return create(header, publicKeySpec);
    }

    public static Ssh2ECDSAPublicKeyFile create(FileHeader header, ECPublicKey publicKey) {
        // The curve parameters travel with the point in the spec, so the encoder and the EC key
        // factory both work from the same point and curve.
        ECPublicKeySpec spec = new ECPublicKeySpec(publicKey.getW(), publicKey.getParams());
        return new Ssh2ECDSAPublicKeyFile(header, spec);
    }

    public static Ssh2ECDSAPublicKeyFile create(FileHeader header, ECPublicKeySpec publicKeySpec) {
        return new Ssh2ECDSAPublicKeyFile(header, publicKeySpec);
    }

    private final ECPublicKeySpec spec;

    // Package-private constructor. Use create.
    Ssh2ECDSAPublicKeyFile(FileHeader header, ECPublicKeySpec spec) {
        super(header);
        this.spec = spec;
    }

    @Override
    public byte[] getContent() {
        return SshEncodedPublicKeySpec.create(spec).encode();
    }

    @Override
    public KeySpec getPublicKeySpec() {
        return spec;
    }

    @Override
    public PublicKey getPublicKey() throws NoSuchAlgorithmException,
                                               InvalidKeySpecException {
        KeyFactory factory = SecurityFactory.getInstance().getKeyFactory("EC");
        // The factory algorithm name is EC, not ECDSA; a new key is built from the spec on each
        // call.
        return factory.generatePublic(getPublicKeySpec());
    }
}
