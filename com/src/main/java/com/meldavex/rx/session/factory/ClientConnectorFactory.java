package com.meldavex.rx.session.factory;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.session.nio.XResponseEndPoint;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public abstract class ClientConnectorFactory {
    /**
     * create a factory to be used for the client connectors
     *
     *
     * @param componentFactory the componentFactory
     * @param forwarderChannelFactory the channelFactory to use to create the "opposite" server channel
     *
     * @return the factory
     * @throws InvocationException if an RMI error occurs
     * @throws IllegalArgumentException if the componentFactory isn't either a local or remote component factory
     *
     * @see #getInstance(LocalClientConnectorComponentFactory)
     */
    @NotNull
    public  static ClientConnectorFactory getInstance(ClientConnectorComponentFactory componentFactory, SessionForwarderServerChannelFactory forwarderChannelFactory) throws InvocationException, IllegalArgumentException {
        // The choice rests on LocalComponentFactory, but the cast is to
        // LocalClientConnectorComponentFactory. A local factory that is not also the latter throws
        // ClassCastException.
        boolean local =componentFactory instanceof LocalComponentFactory;
        if(local) {
            return new LocalClientConnectorFactory((LocalClientConnectorComponentFactory)componentFactory);
        } else {
            // Only this path uses forwarderChannelFactory. getNodeLocation() may be a remote call,
            // which is why this method declares InvocationException.
            return new RemoteClientConnectorFactory(componentFactory, componentFactory.getNodeLocation(), forwarderChannelFactory);
        }
    }

    /**
     * create a factory to be used for creating new clients. Expects the local factory to be a client/sessionfactory type (not a server factory);
     *
     * @param componentFactory the local componentFactory
     * @return the factory
     */
    public static ClientConnectorFactory getInstance(LocalClientConnectorComponentFactory componentFactory) {
        // a ClientFactory
        return new LocalClientConnectorFactory(componentFactory);
    }

    private final NodeLocation nodeLocation;

    protected ClientConnectorFactory(NodeLocation nodeLocation) {
        this.nodeLocation = nodeLocation;
    }

    public NodeLocation getNodeLocation() {
        return nodeLocation;
    }

    /**
     * The connector is produced asynchronously: the returned future completes with the end point
     * or with the failure.
     */
    public abstract ObservableFuture<XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>,EnvelopeHandler<XResponseEnvelope>>> create(NioExecutor sessionExecutor, NioExecutor serverExecutor, int index, UUID sessionId) throws RXException;
}
