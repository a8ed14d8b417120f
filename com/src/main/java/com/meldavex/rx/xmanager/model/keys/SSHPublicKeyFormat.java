package com.meldavex.rx.xmanager.model.keys;

/**
 * SSHPublicKeyFormat identifies the various formats of the SSH public key
 * file.
 *
 */

public enum SSHPublicKeyFormat {

    /** Identifies the OpenSSH public key format. */
    OPENSSH,

    /** Identifies the SECSH public key format. */
    SECSH

}
