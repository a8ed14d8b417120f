/*
 * Adapts a LocalClientConnectorComponentFactory to the ClientConnectorFactory contract by creating
 * the controller in this JVM and wrapping it in an already completed future bound to the session
 * executor. The node location given to the superclass is the component factory's own.
 */
package com.meldavex.rx.session.factory;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.session.ClientConnectorController;
import com.meldavex.rx.session.nio.XResponseEndPoint;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

import java.util.UUID;

class LocalClientConnectorFactory extends ClientConnectorFactory {
	private final LocalClientConnectorComponentFactory factory;

	LocalClientConnectorFactory(LocalClientConnectorComponentFactory factory) {
		super(factory.getNodeLocation());
		this.factory = factory;
	}

	@Override
	public ObservableFuture<XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>> create(
			NioExecutor sessionExecutor,
			NioExecutor clientConnectorExecutor,
			int clientConnectorIndex,
			UUID clientConnectorId) throws RXException {
		// Creation runs on the calling thread, and an RXException from the component factory is
		// thrown out of create instead of failing the returned future.
		ClientConnectorController clientConnector = factory.createClientConnectorForLocalSession(clientConnectorExecutor, clientConnectorIndex, clientConnectorId);
		return new CompletedExecutorTask<>(sessionExecutor, clientConnector);
	}
}
