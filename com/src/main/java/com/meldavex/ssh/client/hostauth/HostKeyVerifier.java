package com.meldavex.ssh.client.hostauth;

import com.meldavex.ssh.exception.LocalDisconnectException;

import java.security.PublicKey;

/**
 * Interface for public key verification of unfamiliar host.
 *
 */
public interface HostKeyVerifier {
    /**
     * Verify that the public key presented by the remote host is the key
     * the client expects.
     * 
     * @param host The host name.
     * @param serverHostKey The public key presented by the remote host.
     * @return true If public key is the correct key for this host; false otherwise.
     * @throws HostKeyVerificationException if the host key can't be verified.
     */
    public boolean verifyHostKey(String host, PublicKey serverHostKey) throws HostKeyVerificationException, LocalDisconnectException;
}
