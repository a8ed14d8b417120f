/*
 * Stores one ListeningAddress and wraps each InvocationClient passed to decorate in a new
 * NodeServerSideClient for it. All connections accepted there therefore log against the same node
 * address.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;
import com.meldavex.rx.service.authentication.ListeningAddress;

import org.jetbrains.annotations.NotNull;

public class NodeServerSideClientFactory implements InvocationClientDecoratorFactory
{
    //==================================================================================================================
    // Variables

    private final ListeningAddress address;

    //==================================================================================================================
    // Lifecycle

    public NodeServerSideClientFactory( final ListeningAddress address )
    {
        this.address = address;
    }

    //==================================================================================================================
    // InvocationClientDecoratorFactory Methods

    @NotNull
    @Override
    public InvocationClient decorate( final InvocationClient client )
    {
        // Each call creates a fresh decorator, and its constructor logs the connect and registers
        // the close listener at once.
        return new NodeServerSideClient( client, address );
    }
}
