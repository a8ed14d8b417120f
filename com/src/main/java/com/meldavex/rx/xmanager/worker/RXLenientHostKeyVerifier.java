/*
 * Adapts the SSH library's LenientHostKeyVerifier to RXHostKeyVerifier by building it over the
 * given host key repository and forwarding every check to it unchanged.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.ssh.client.hostauth.HostKeyRepository;
import com.meldavex.ssh.client.hostauth.LenientHostKeyVerifier;

import java.security.PublicKey;

public class RXLenientHostKeyVerifier implements RXHostKeyVerifier
{
    private final LenientHostKeyVerifier verifier;

    public RXLenientHostKeyVerifier(HostKeyRepository repository)
    {
        this.verifier = new LenientHostKeyVerifier(repository);
    }

    public boolean verifyHostKey(String host, PublicKey hostKey)
    {
        return verifier.verifyHostKey(host, hostKey);
    }
}
