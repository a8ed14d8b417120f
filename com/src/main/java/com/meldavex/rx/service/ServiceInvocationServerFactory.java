/*
 * Builds an invocation server bound to a process's listening address, and each create call makes a
 * fresh NIO channel factory and server factory. Context data tagged with an application type is
 * built once in the constructor and shared by every server this factory creates.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.ipc.ProcessListeningAddress;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.nio.InvocationServerFactory;
import com.meldavex.rx.service.nio.ServiceServerSideClientFactory;
import com.meldavex.rx.service.state.service.EndPointFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Recipe for producing/creating an RMI-like InvocationServer.
 */
public class ServiceInvocationServerFactory implements EndPointFactory<InvocationServer> {

    private final ProcessListeningAddress address;
    @NotNull
    private final ContextData contextData;


    @NotNull
    public static ServiceInvocationServerFactory getInstance(ProcessListeningAddress address) {
        return new ServiceInvocationServerFactory(address);
    }

    private ServiceInvocationServerFactory(ProcessListeningAddress address) {
        this.address = address;
        contextData = new ContextData();
        contextData.setProperty("applicationType", "RX service");
    }

    @Override
    public InvocationServer create() throws RXException {
        NioChannelFactory channelFactory = NioChannelFactory.getInstance();
        // The client factory gets the same address, so the server-side clients are tied to the
        // address being listened on.
        InvocationServerFactory serverFactory = InvocationServerFactory.getInstance(channelFactory, new ServiceServerSideClientFactory(address), contextData);

        return serverFactory.create(address.getTransportAddress());
    }
}
