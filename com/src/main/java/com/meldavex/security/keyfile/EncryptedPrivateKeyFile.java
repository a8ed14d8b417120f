/*
 * A key file whose private key is stored encrypted under a password. Callers supply the password
 * to get either the decrypted key specification or a ready PrivateKey.
 */
package com.meldavex.security.keyfile;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Both methods need the correct password. A wrong one is reported as InvalidPasswordException,
 * separate from InvalidKeyEncodingException for malformed contents, so callers can ask for the
 * password again instead of rejecting the file.
 */
public interface EncryptedPrivateKeyFile extends KeyFile {
    /**
     * Decrypts the private key specification.
     *
     * @param password The password.
     * @return The key specification.
     * @throws InvalidKeyEncodingException If the file's contents are not valid.
     * @throws InvalidPasswordException    If the wrong password was specified.
     */
    KeySpec getPrivateKeySpec(char[] password) throws InvalidKeyEncodingException, InvalidPasswordException;

    /**
     * Decrypts the private key.
     *
     * @param password The password.
     * @return The decrypted key.
     * @throws NoSuchAlgorithmException If the key is an unknown type, e.g. not RSA or DSA.
     * @throws InvalidKeySpecException  If the implied specification is unsupported.
     * @throws InvalidKeyEncodingException      If the file's contents are not valid.
     * @throws InvalidPasswordException For encrypted key files: if the wrong password was specified.
     */
    PrivateKey getPrivateKey(char[] password) throws NoSuchAlgorithmException, InvalidKeySpecException,
            InvalidKeyEncodingException, InvalidPasswordException;
}
