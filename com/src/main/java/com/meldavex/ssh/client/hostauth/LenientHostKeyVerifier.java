/*
 * Accepts every host key: both callbacks return true, so an unknown host and a changed key are
 * treated alike as acceptable. The repository is passed to AbstractHostKeyVerifier, and this class
 * never reads it.
 */
package com.meldavex.ssh.client.hostauth;

import java.security.PublicKey;

/**
 * A <code>HostKeyVerifier</code> which always accepts any key that is presented to it (in other words, no verification is performed).
 */
public class LenientHostKeyVerifier extends AbstractHostKeyVerifier
{
    /**
     * Create a new LenientHostKeyVerifier. 
     * @param repository The repository from which to read host keys.
     */
    public LenientHostKeyVerifier( HostKeyRepository repository )
    {
        super( repository );
    }

    /**
     * Called when a key is presented for an unknown host.
     * @param host The host name.
     * @param key The key.
     * @return Always <code>true</code>.
     */
    protected boolean onUnknownHost( String host, PublicKey key )
    {
        // Returns true without asking anyone and without consulting the key or the host.
        return true;
    }
    
    
    /**
     * Called when a host/key combination do not match.
     * @param host The host name.
     * @param key The key.
     * @return Always <code>true</code>.
     */
    protected boolean onHostKeyMismatch( String host, PublicKey key )
    {
        return true;
    }
}
