/*
 * Produces a ServiceClientSideClient for each client it is given, all bound to the single service
 * address held by this factory.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;

import org.jetbrains.annotations.NotNull;

public class ServiceClientSideClientFactory implements InvocationClientDecoratorFactory
{
    private final ProcessAddress address;

    public ServiceClientSideClientFactory(final ProcessAddress address)
    {
        this.address = address;
    }

    @Override
    @NotNull
    public InvocationClient decorate(final InvocationClient client)
    {
        return new ServiceClientSideClient(client, address);
    }
}
