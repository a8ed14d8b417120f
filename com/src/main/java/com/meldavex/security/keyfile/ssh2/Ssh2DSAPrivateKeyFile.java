/*
 * Holds a DSA private key as a DSAPrivateKeySpec under an SSH2 file header and serves it three
 * ways: as the spec itself, as DER-encoded PrivateKeyInfo bytes for the file body, and as a
 * PrivateKey built through the DSA KeyFactory.
 */
package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.PrivateKeyInfo;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public final class Ssh2DSAPrivateKeyFile extends Ssh2PrivateKeyFile {

    public static Ssh2DSAPrivateKeyFile create(FileHeader header, DSAPrivateKey key) {
        // Copies the private value x and the group parameters p, q and g out of the key, so the
        // file keeps only this spec and not the key object.
        DSAPrivateKeySpec spec = new DSAPrivateKeySpec(key.getX(), key.getParams().getP(), key.getParams().getQ(),
                                                       key.getParams().getG());
        return new Ssh2DSAPrivateKeyFile(header, spec);
    }

    public static Ssh2DSAPrivateKeyFile create(FileHeader header, DSAPrivateKeySpec spec) {
        return new Ssh2DSAPrivateKeyFile(header, spec);
    }

    private final DSAPrivateKeySpec spec;

    // Package-private constructor. Use create.
    Ssh2DSAPrivateKeyFile(FileHeader header, DSAPrivateKeySpec spec) {
        super(header);
        this.spec = spec;
    }

    @Override
    public byte[] getContent() throws IOException {
        return PrivateKeyInfo.encode(spec).getEncoded("DER");
    }

    @Override
    public KeySpec getPrivateKeySpec() {
        return spec;
    }

    @Override
    public PrivateKey getPrivateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // A new key is generated from the stored spec on each call, with the key factory obtained
        // from SecurityFactory rather than held by this class.
        KeyFactory factory = SecurityFactory.getInstance().getKeyFactory("DSA");
        return factory.generatePrivate(spec);
    }
}
