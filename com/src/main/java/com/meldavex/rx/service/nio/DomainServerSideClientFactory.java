/*
 * Stores one DomainListeningAddress and, on each decorate call, wraps the accepted
 * InvocationClient in a new DomainServerSideClient bound to it. Every connection on that listener
 * therefore logs the same domain and reports ClientCommunicationError for its own remote client.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;

import org.jetbrains.annotations.NotNull;

public class DomainServerSideClientFactory implements InvocationClientDecoratorFactory
{
    //==================================================================================================================
    // Variables

    private final DomainListeningAddress address;

    //==================================================================================================================
    // Lifecycle

    public DomainServerSideClientFactory( final DomainListeningAddress address )
    {
        this.address = address;
    }

    //==================================================================================================================
    // InvocationClientDecoratorFactory Methods

    @NotNull
    @Override
    public InvocationClient decorate( final InvocationClient client )
    {
        // Each call makes a new decorator, and its constructor logs the connection at once.
        return new DomainServerSideClient( client, address );
    }
}
