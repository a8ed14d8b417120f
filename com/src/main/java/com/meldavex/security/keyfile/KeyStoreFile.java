/*
 * Key file whose contents are opened as a KeyStore with a password.
 */
package com.meldavex.security.keyfile;

import java.security.KeyStore;

public interface KeyStoreFile extends KeyFile {
    KeyStore getKeyStore(char[] password) throws InvalidKeyFileException, InvalidPasswordException;
}
