/*
 * Binds one DomainAddress and wraps each InvocationClient given to decorate in a new
 * DomainClientSideClient for it. All clients it decorates therefore log and report errors against
 * that one domain.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;
import com.meldavex.rx.service.domain.address.DomainAddress;

import org.jetbrains.annotations.NotNull;

public class DomainClientSideClientFactory implements InvocationClientDecoratorFactory
{
    //==================================================================================================================
    // Variables

    private final DomainAddress address;

    //==================================================================================================================
    // Lifecycle

    public DomainClientSideClientFactory( final DomainAddress address )
    {
        this.address = address;
    }

    //==================================================================================================================
    // InvocationClientDecoratorFactory Methods

    @NotNull
    @Override
    public InvocationClient decorate( final InvocationClient client )
    {
        // Each call builds a fresh decorator, and building it already writes the connected log
        // line and registers the close listener.
        return new DomainClientSideClient( client, address );
    }
}
