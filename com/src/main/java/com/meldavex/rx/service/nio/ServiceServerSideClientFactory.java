/*
 * Binds every decorated client to one listening address, giving each accepted service connection a
 * ServiceServerSideClient.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.ipc.ProcessListeningAddress;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for the server side of service clients.
 */
public class ServiceServerSideClientFactory implements InvocationClientDecoratorFactory
{
    private final ProcessListeningAddress address;

    public ServiceServerSideClientFactory(final ProcessListeningAddress address)
    {
        this.address = address;
    }

    @Override
    @NotNull
    public InvocationClient decorate(final InvocationClient client)
    {
        return new ServiceServerSideClient(client, address);
    }
}
