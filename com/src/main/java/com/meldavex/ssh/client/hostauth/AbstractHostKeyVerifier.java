package com.meldavex.ssh.client.hostauth;

import java.security.PublicKey;

/**
 * Abstract class from which concrete HostKeyVerifier implementations
 * can be derived. This class stores an instance of a
 * {@link HostKeyRepository host key repository} and performs the
 * verification of a host key against the repository. Derived classes
 * provide implementations for specific policies in case the repository
 * does not contain an entry for a particular host or if the host key
 * has changed.
 *
 */
public abstract class AbstractHostKeyVerifier implements HostKeyVerifier {

    protected final HostKeyRepository repository;

    protected AbstractHostKeyVerifier(HostKeyRepository repository) {
        this.repository = repository;
    }

    @Override
    public boolean verifyHostKey(String host, PublicKey serverHostKey) {
        // check returns 0 for a matching key, 1 for a changed key and 2 for an unknown host. Any
        // other value falls through to the final rejection.
        int rc = repository.check(host, serverHostKey);

        if (rc == 0) {
            // Known host, matching key
            return true;
        } else if (rc == 1) {
            // Known host, different key
            return onHostKeyMismatch(host, serverHostKey);
        } else if (rc == 2) {
            // Unknown host
            return onUnknownHost(host, serverHostKey);
        }
        
        // Failed
        return false;
    }

    /**
     * The subclass decides the policy. Returning true accepts the host key.
     */
    protected abstract boolean onUnknownHost(String host, PublicKey serverHostKey);
    protected abstract boolean onHostKeyMismatch(String host, PublicKey serverHostKey);
}
