/*
 * Keeps one ProcessListeningAddress and wraps each InvocationClient passed to decorate in a new
 * ApplicationServerSideClient for that address. Every accepted connection therefore logs against
 * the same listening address and reports ApplicationCommunicationError.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.ipc.ProcessListeningAddress;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;

import org.jetbrains.annotations.NotNull;

public class ApplicationServerSideClientFactory implements InvocationClientDecoratorFactory
{
    //==================================================================================================================
    // Variables

    private final ProcessListeningAddress address;

    //==================================================================================================================
    // Lifecycle

    public ApplicationServerSideClientFactory( final ProcessListeningAddress address )
    {
        this.address = address;
    }

    //==================================================================================================================
    // InvocationClientDecoratorFactory Methods

    @NotNull
    @Override
    public InvocationClient decorate( final InvocationClient client )
    {
        // Each call creates a new decorator whose constructor logs the connect immediately, so
        // decorating one client twice logs twice and calls addListener twice on it.
        return new ApplicationServerSideClient( client, address );
    }
}
