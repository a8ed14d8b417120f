/*
 * Keeps one PeerDomainAddress and wraps each InvocationClient given to decorate in a new
 * PeerDomainClientSideClient for that peer. Every decorated connection therefore logs against, and
 * reports PeerCommunicationError for, the same peer domain.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;
import com.meldavex.rx.service.domain.address.PeerDomainAddress;

import org.jetbrains.annotations.NotNull;

public class PeerDomainClientSideClientFactory implements InvocationClientDecoratorFactory
{
    //==================================================================================================================
    // Variables

    private final PeerDomainAddress address;

    //==================================================================================================================
    // Lifecycle

    public PeerDomainClientSideClientFactory( final PeerDomainAddress address )
    {
        this.address = address;
    }

    //==================================================================================================================
    // InvocationClientDecoratorFactory Methods

    @NotNull
    @Override
    public InvocationClient decorate( final InvocationClient client )
    {
        // Each call builds a new decorator, which logs its connect line and adds its close
        // listener straight away.
        return new PeerDomainClientSideClient( client, address );
    }
}
