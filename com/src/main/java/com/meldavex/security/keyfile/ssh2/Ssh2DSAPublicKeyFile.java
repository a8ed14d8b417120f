/*
 * Wraps a DSA public key as a DSAPublicKeySpec with an SSH2 file header. The create overloads
 * normalize their inputs: a comment string becomes a header with one Comment entry, and a
 * DSAPublicKey is reduced to its y, p, q and g values, all ending in the package-private
 * constructor. The file body is the SSH-encoded public key produced by SshEncodedPublicKeySpec,
 * and getPublicKey rebuilds a key from the spec through the DSA KeyFactory.
 */
package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public final class Ssh2DSAPublicKeyFile extends Ssh2PublicKeyFile {

    public static Ssh2DSAPublicKeyFile create(String comment, DSAPublicKey publicKey) {
        // The comment becomes the only header entry, under the tag Comment.
        FileHeader.Entry entry = new FileHeader.Entry("Comment", comment);
        FileHeader header = new FileHeader(Arrays.asList(entry));
        return create(header, publicKey);
    }

    public static Ssh2DSAPublicKeyFile create(String comment, DSAPublicKeySpec publicKeySpec) {
        FileHeader.Entry entry = new FileHeader.Entry("Comment", comment);
        FileHeader header = new FileHeader(Arrays.asList(entry));
        return new Ssh2DSAPublicKeyFile(header, publicKeySpec);
    }

    public static Ssh2DSAPublicKeyFile create(FileHeader header, DSAPublicKey publicKey) {
        // Only y and the domain parameters are copied; the spec, not the key object, is what the
        // file keeps and encodes.
        DSAPublicKeySpec spec = new DSAPublicKeySpec(publicKey.getY(), publicKey.getParams().getP(),
                                                     publicKey.getParams().getQ(), publicKey.getParams().getG());
        return create(header, spec);
    }

    public static Ssh2DSAPublicKeyFile create(FileHeader header, DSAPublicKeySpec publicKeySpec) {
        return new Ssh2DSAPublicKeyFile(header, publicKeySpec);
    }

    private final DSAPublicKeySpec spec;

    // Package-private constructor. Use create.
    Ssh2DSAPublicKeyFile(FileHeader header, DSAPublicKeySpec spec) {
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
        KeyFactory factory = SecurityFactory.getInstance().getKeyFactory("DSA");
        // Goes through getPublicKeySpec, so the generated key is built from the same spec that
        // getContent encodes.
        return factory.generatePublic(getPublicKeySpec());
    }
}
