/*
 * Key file type that gives its private key both as a KeySpec and as a PrivateKey object, whose
 * creation can fail on algorithm or spec errors.
 */
package com.meldavex.security.keyfile;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public interface PrivateKeyFile extends KeyFile {
    KeySpec getPrivateKeySpec();
    PrivateKey getPrivateKey() throws NoSuchAlgorithmException, InvalidKeySpecException;
}
