/*
 * Refuses every unknown host and every changed key, because both callbacks return false. Nothing
 * here reads or changes the repository, which is handed to AbstractHostKeyVerifier, and no user is
 * ever asked.
 */
package com.meldavex.ssh.client.hostauth;

import java.security.PublicKey;

/**
 * A <code>HostKeyVerifier</code> which does not accept unknown host/key pairs, and does not accept host/key mismatches. Only previously known and validated
 * host/key pairs will be accepted.
 */
public class StrictHostKeyVerifier extends AbstractHostKeyVerifier
{
    /**
     * Create a new StrictHostKeyVerifier. 
     * @param repository The repository from which to read host keys.
     */
    public StrictHostKeyVerifier( HostKeyRepository repository )
    {
        super( repository );
    }

    /**
     * Called when a key is presented for an unknown host.
     * @param host The host name.
     * @param key The key.
     * @return Always <code>false</code>.
     */
    protected boolean onUnknownHost( String host, PublicKey key )
    {
        // Returns false whatever the host or key, so a new host is never accepted here.
        return false;
    }
    
    
    /**
     * Called when a host/key combination do not match.
     * @param host The host name.
     * @param key The key.
     * @return Always <code>false</code>.
     */
    protected boolean onHostKeyMismatch( String host, PublicKey key )
    {
        return false;
    }
}
