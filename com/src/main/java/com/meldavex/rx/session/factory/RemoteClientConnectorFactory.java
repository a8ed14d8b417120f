/*
 * Creates client connectors on another node by handing the whole exchange to
 * CreateClientConnector.submit, which gets the session executor, the session's forwarder server
 * channel factory and the remote component factory. The node location comes from the caller, not
 * from the component factory.
 */
package com.meldavex.rx.session.factory;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.session.nio.XResponseEndPoint;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

import java.util.UUID;

class RemoteClientConnectorFactory extends ClientConnectorFactory {
	private final ClientConnectorComponentFactory componentFactory;
	private final SessionForwarderServerChannelFactory forwarderServerChannelFactory;

	RemoteClientConnectorFactory(ClientConnectorComponentFactory componentFactory, NodeLocation nodeLocation, SessionForwarderServerChannelFactory forwarderServerChannelFactory) {
		super(nodeLocation);
		this.componentFactory = componentFactory;
		this.forwarderServerChannelFactory = forwarderServerChannelFactory;
	}

	@Override
	public ObservableFuture<XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>> create(
			NioExecutor sessionExecutor,
			NioExecutor clientConnectorExecutor,
			int clientConnectorIndex,
			UUID clientConnectorId) throws RXException {
		// The future from the submitted task is returned directly without waiting, so its
		// completion and any failure are whatever CreateClientConnector reports.
		return CreateClientConnector.submit(
				sessionExecutor,
				forwarderServerChannelFactory,
				componentFactory,
				clientConnectorIndex,
				clientConnectorId);
	}
}
