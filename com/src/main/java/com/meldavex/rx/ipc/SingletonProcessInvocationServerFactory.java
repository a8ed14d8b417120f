/*
 * Endpoint factory that builds the invocation server for a SingletonProcess on one listening
 * address. The context data, tagged with an application type, is built once and shared by every
 * server this factory creates. Each create call makes a fresh channel factory and server factory
 * and binds to the address's transport address.
 */
package com.meldavex.rx.ipc;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.nio.ApplicationServerSideClientFactory;
import com.meldavex.rx.service.nio.InvocationServerFactory;
import com.meldavex.rx.service.state.service.EndPointFactory;

import org.jetbrains.annotations.NotNull;

public class SingletonProcessInvocationServerFactory implements EndPointFactory<InvocationServer> {
    @NotNull
    public static SingletonProcessInvocationServerFactory getInstance(final ProcessListeningAddress address) {
        return new SingletonProcessInvocationServerFactory(address);
    }

    private final ProcessListeningAddress address;
    private final ContextData contextData;

    private SingletonProcessInvocationServerFactory(final ProcessListeningAddress address) {
        this.address = address;
        contextData = new ContextData();
        contextData.setProperty("applicationType", "singleton (X Manager)");
    }

    @Override
    public InvocationServer create() throws RXException {
        // create the server listening on the configured address
        final NioChannelFactory channelFactory = NioChannelFactory.getInstance();
        final InvocationServerFactory serverFactory = InvocationServerFactory.getInstance(channelFactory, new ApplicationServerSideClientFactory(address), contextData);
        // With the default address the port is 0, so the actual port must be read from the server
        // afterwards, as SingletonProcess.getAddress does.
        return serverFactory.create(address.getTransportAddress());
    }
}
