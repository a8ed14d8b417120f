/*
 * Holds one ProcessAddress, and on each decorate call wraps the given InvocationClient in a new
 * ApplicationClientSideClient bound to that address. Every connection it decorates therefore logs
 * against, and reports errors for, the same application.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;

import org.jetbrains.annotations.NotNull;

public class ApplicationClientSideClientFactory implements InvocationClientDecoratorFactory
{
    //==================================================================================================================
    // Variables

    private final ProcessAddress address;

    //==================================================================================================================
    // Lifecycle

    public ApplicationClientSideClientFactory( final ProcessAddress address )
    {
        this.address = address;
    }

    //==================================================================================================================
    // InvocationClientDecoratorFactory Methods

    @NotNull
    @Override
    public InvocationClient decorate( final InvocationClient client )
    {
        // Each call builds a fresh decorator, and that decorator logs its connect line at once.
        return new ApplicationClientSideClient( client, address );
    }
}
