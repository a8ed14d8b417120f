/*
 * Adapts the SSH library's StrictHostKeyVerifier to RXHostKeyVerifier by building it over the
 * given host key repository and forwarding every check to it unchanged.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.ssh.client.hostauth.HostKeyRepository;
import com.meldavex.ssh.client.hostauth.StrictHostKeyVerifier;

import java.security.PublicKey;

public class RXStrictHostKeyVerifier implements RXHostKeyVerifier
{
    private final StrictHostKeyVerifier verifier;

    public RXStrictHostKeyVerifier(HostKeyRepository repository)
    {
        this.verifier = new StrictHostKeyVerifier(repository);
    }

    public boolean verifyHostKey(String host, PublicKey hostKey)
    {
        return verifier.verifyHostKey(host, hostKey);
    }
}
