/*
 * Holds an unencrypted PEM private key both as the DER bytes that write emits and as the decoded
 * key spec from which keys are generated. create encodes the key pair, decodes the result back
 * into a spec, and stores both. PemFile.read builds instances from content it has parsed.
 */
package com.meldavex.security.keyfile.pem;

import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.PrivateKeyFile;
import com.meldavex.security.keyfile.UnsupportedKeyEncodingException;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * An unencrypted PEM private key: "RSA PRIVATE KEY" (PKCS#1) or "DSA PRIVATE KEY".
 */
public final class PemPrivateKeyFile extends PemFile implements PrivateKeyFile {

    public static PemPrivateKeyFile create(PublicKey publicKey, PrivateKey privateKey)
            throws UnsupportedKeyEncodingException {
        // With an empty header, write emits neither header lines nor the blank separator.
        return create(FileHeader.EMPTY, publicKey, privateKey);
    }

    /**
     * The public key supplies the public values that the file holds beside the private ones.
     */
    public static PemPrivateKeyFile create(FileHeader header, PublicKey publicKey, PrivateKey privateKey)
            throws UnsupportedKeyEncodingException {
        String type = getPrivateKeyType(privateKey);
        byte[] content = encodePrivateKey(publicKey, privateKey);
        try {
            // Decoding the bytes that were just encoded also checks them. If decoding fails, the
            // failure is reported as an unsupported encoding.
            return new PemPrivateKeyFile(type, header, decodePrivateKeySpec(type, content), content);
        } catch (InvalidKeyEncodingException e) {
            throw new UnsupportedKeyEncodingException(e);
        }
    }

    private final KeySpec spec;
    private final byte[] content;

    PemPrivateKeyFile(String type, FileHeader header, KeySpec spec, byte[] content) {
        super(type, header);
        this.spec = spec;
        // The bytes are cloned so that callers such as PemFile.read can wipe their own array.
        // getContent clones again because write zeroes the array it receives.
        this.content = content.clone();
    }

    @Override
    public byte[] getContent() {
        return content.clone();
    }

    @Override
    public KeySpec getPrivateKeySpec() {
        return spec;
    }

    @Override
    public PrivateKey getPrivateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // A new PrivateKey is generated from the stored spec on every call.
        return generatePrivateKey(getType(), spec);
    }
}
