package com.meldavex.rx.session.factory;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.session.ClientConnectorController;

import java.util.UUID;

/**
 * ClientConnectorComponentFactory which creates ClientConectorControllers for
 * local client connectors. A local client connector is in the same JVM and is
 * directly connected to the client connector.
 */
public interface LocalClientConnectorComponentFactory extends LocalComponentFactory {

	/**
	 * Create a new ClientConnectorController for a session in the same JVM.
	 *
	 * @param interfaceExecutor the NioExecutor to use for communication with the client connector.
	 * @param clientConnectorIndex 1-based client connector index.
	 * @param clientConnectorId the UUID to use for the client connector.
	 *
	 * @return an ClientConnectorController.
	 *
	 * @throws RXException if an error occured creating the component.
	 */
	ClientConnectorController createClientConnectorForLocalSession(
			NioExecutor interfaceExecutor,
			int clientConnectorIndex,
			UUID clientConnectorId) throws RXException;
}
