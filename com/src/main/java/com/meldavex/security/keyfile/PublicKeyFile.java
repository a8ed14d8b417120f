/*
 * Key file type that gives its public key both as a KeySpec and as a PublicKey object, whose
 * creation can fail on algorithm or spec errors.
 */
package com.meldavex.security.keyfile;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public interface PublicKeyFile extends KeyFile {
    KeySpec getPublicKeySpec();
    PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException;
}
