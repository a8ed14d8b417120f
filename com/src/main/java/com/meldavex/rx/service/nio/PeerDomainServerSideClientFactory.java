/*
 * Hands each new InvocationClient to a PeerDomainServerSideClient bound to the one listening
 * address held here, so every connection through this factory gets the same logging and error
 * mapping.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;
import com.meldavex.rx.service.domain.address.PeerDomainListeningAddress;

import org.jetbrains.annotations.NotNull;

public class PeerDomainServerSideClientFactory implements InvocationClientDecoratorFactory
{
    private final PeerDomainListeningAddress address;

    public PeerDomainServerSideClientFactory(final PeerDomainListeningAddress address)
    {
        this.address = address;
    }

    @Override
    @NotNull
    public InvocationClient decorate(final InvocationClient client)
    {
        return new PeerDomainServerSideClient(client, address);
    }
}
