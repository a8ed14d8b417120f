/*
 * Holds a data file's bytes in memory together with its SHA-1 digest, which is either computed at
 * construction or supplied by the caller. Every request for content returns a fresh stream over
 * those bytes.
 */
package com.meldavex.rx.service.node.data;

import com.meldavex.security.SecurityFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;

public class ByteArrayData implements Data {

    private final byte[] bits;
    private final byte[] hash;

    public ByteArrayData(byte[] bits) {
        this.bits = bits;

        // Compute the SHA-1 hash
        try {
            MessageDigest sha1 = SecurityFactory.getInstance().getMessageDigest("SHA1");
            hash = sha1.digest(bits);
        } catch (NoSuchAlgorithmException error) {
            // A missing SHA1 algorithm becomes an unchecked exception, so this constructor either
            // computes a hash or fails.
            throw new RuntimeException(error);
        }
    }

    public ByteArrayData(byte[] bits, byte[] hash) {
        this.bits = bits;
        this.hash = hash;
    }

    public byte[] getBits() {
        return bits;
    }

    @Override
    public byte[] getHash() {
        return hash;
    }

    @Override
    @NotNull
    public InputStream getInputStream() throws IOException {
        // Each call wraps the same array in a new stream, so every reader starts at the first
        // byte.
        return new ByteArrayInputStream(bits);
    }
}
