package com.meldavex.security.keyfile.ssh2;

/**
 * Placeholder for ECDSA private key files, which are not supported.
 */
public class Ssh2ECDSAPrivateKeyFile {

    /**
     * Construction always throws, so no instance can exist.
     */
    public Ssh2ECDSAPrivateKeyFile() {
      throw new UnsupportedOperationException("ECDSA Private keys not yet supported.");
    }
}
