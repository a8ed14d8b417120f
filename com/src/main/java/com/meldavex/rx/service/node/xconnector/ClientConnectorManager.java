/*
 * Keeps a registry of client connector controllers keyed by id. A controller is built around a
 * supplied executor for a local session, or around a fresh executor and forwarder channel for a
 * remote session. Registration works only while the manager is running and notifies manager
 * listeners. Each registered controller gets a listener that unregisters it once it reaches
 * SHUTDOWN. The map is guarded by this object's monitor, which the events helper also uses as its
 * lock.
 */
package com.meldavex.rx.service.node.xconnector;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.session.ClientConnectorController;
import com.meldavex.rx.session.ClientConnectorListener;
import com.meldavex.rx.session.ClientConnectorState;
import com.meldavex.rx.session.component.ComponentRegistryImpl;
import com.meldavex.rx.session.component.ForwarderComponent;
import com.meldavex.rx.session.factory.ForwarderAddress;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.NioExecutorFactory;
import com.meldavex.rx.session.forwarder.ClientSideForwarder;
import com.meldavex.rx.session.nio.XInputBuffer;
import com.meldavex.rx.session.nio.XOutputBuffer;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.RXFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ClientConnectorManager extends StatefulObject {
    private static final Logger logger = LogManager.getLogger();

    private final RepositoryClient repository;
    /**
     * Passed unchanged into every controller; the one-argument create leaves it null.
     */
    private final String authenticatedOSUser;

    @Nullable
    public static ClientConnectorManager create(RepositoryClient repository) {
        return new ClientConnectorManager(repository, null);
    }

    public static ClientConnectorManager create(RepositoryClient repository, String authenticatedOSUser) {
        return new ClientConnectorManager(repository, authenticatedOSUser);
    }

    /**
     * Holds the forwarder components made for remote sessions and is shut down in beforeShutdown.
     */
    private final ComponentRegistryImpl componentRegistry = new ComponentRegistryImpl();
    /**
     * Guarded by this object's monitor. Entries leave when a controller reaches SHUTDOWN or its
     * forwarder wiring fails.
     */
    private final Map<UUID, ClientConnectorController> clientConnectors = new HashMap<UUID, ClientConnectorController>();

    /**
     * Uses this manager as its lock, so listener-list changes and map updates serialize on one
     * monitor.
     */
    private final ClientConnectorManagerEvents events = new ClientConnectorManagerEvents(this);

    public ClientConnectorManager(RepositoryClient repository, String authenticatedOSUser) {
        super(logger);

        this.repository = repository;
        this.authenticatedOSUser = authenticatedOSUser;
    }

    @Override
    protected void beforeShutdown() {
        componentRegistry.shutdown();
    }

    /**
     * Entries are removed on SHUTDOWN, so a non-empty map here means some controllers had not shut
     * down; this is only logged.
     */
    @Override
    protected synchronized void afterShutdown() {
        if(!clientConnectors.isEmpty()) {
            logger.warn("Client connector list not empty at shutdown");
        }
    }

    public void addListener(ClientConnectorManagerListener l) {
        events.addListener(l);
    }

    public void removeListener(ClientConnectorManagerListener l) {
        events.removeListener(l);
    }

    /**
     * If the manager is not running, add throws NotRunningException and the new controller is left
     * unregistered.
     */
    public ClientConnectorController createClientConnectorForLocalSession(NioExecutor executor, int sessionXDisplayIndex, UUID id, UUID sessionDefinitionId, UUID sessionInstanceId, RxUserPrincipal sessionOwner, boolean isFaultTolerantSession) throws NotRunningException {
        ClientConnectorController clientConnector = new ClientConnectorController(
                executor, sessionXDisplayIndex, id, repository, sessionDefinitionId, sessionInstanceId, sessionOwner, authenticatedOSUser, isFaultTolerantSession
        );
        add(clientConnector);
        return clientConnector;
    }

    public ClientConnectorController createClientConnectorForRemoteSession(
            ForwarderChannelFactory forwarderChannelFactory, ForwarderAddress forwarderAddress, int sessionXDisplayIndex,
            UUID clientConnectorId, UUID sessionDefinitionId, UUID sessionInstanceId, RxUserPrincipal sessionOwner,
            boolean isFaultTolerantSession) throws RXException
    {
        // Declared outside the try so the catch can release whichever of them was created before
        // the failure.
        NioExecutor executor = null;
        NioChannel channel = null;

        try {
            executor = NioExecutorFactory.createNioExecutor("");
            channel = forwarderChannelFactory.connect(executor, forwarderAddress);

            ClientConnectorController clientConnector = createClientConnectorForLocalSession(executor, sessionXDisplayIndex, clientConnectorId, sessionDefinitionId,
                sessionInstanceId, sessionOwner, isFaultTolerantSession);
            connectChannelToClientConnector(channel, clientConnector);

            return clientConnector;
        }
        catch (RXException | RuntimeException | Error e) {
            Closer.close(channel);
            if(executor != null) {
                executor.shutdown();
            }

            throw e;
        }
    }

    /**
     * Runs the wiring on the channel's executor and waits for it. The forwarder's sink points at
     * the controller, and the controller's request sink points at the forwarder. A failure here
     * unregisters the controller and is rethrown.
     */
    private void connectChannelToClientConnector(final NioChannel forwarderChannel, final ClientConnectorController clientConnectorController) throws RXException {
        try {
            RXFuture.submitAndWait(forwarderChannel.getExecutor(), new Runnable() {
                @Override
                public void run() {
                    ClientSideForwarder forwarder = ClientSideForwarder.forwardToSessionFactory.create(-1, forwarderChannel, new XInputBuffer(), new XOutputBuffer(), false, 0);
                    // Registering the forwarder as a component ties its lifetime to
                    // componentRegistry.
                    ForwarderComponent.create(forwarder, componentRegistry, forwarder.getExecutor());
                    forwarder.setSink(clientConnectorController.getResponseHandler());
                    clientConnectorController.setRequestSink(forwarder.getRequestHandler());
                }
            });
        }
        catch (RXException e) {
            // The controller was already registered by createClientConnectorForLocalSession, so it
            // is dropped and removal listeners fire before the error propagates.
            remove(clientConnectorController.getId());
            throw e;
        }
    }

    /**
     * Returns null for an unknown id.
     */
    public synchronized ClientConnectorController get(UUID id) {
        return clientConnectors.get(id);
    }

    /**
     * Storing the controller, attaching the shutdown listener and firing the added event all
     * happen under this monitor. As a result, add never interleaves with remove, and listeners run
     * while the lock is held.
     */
    private synchronized void add(ClientConnectorController clientConnector) throws NotRunningException {
        if(isRunning()) {
            clientConnectors.put(clientConnector.getId(), clientConnector);
            clientConnector.addListener(new MyClientConnectorListener(clientConnector.getId()));
            events.fireAdded(clientConnector);
        }
        else {
            throw new NotRunningException();
        }
    }

    /**
     * A second call for the same id finds nothing and fires nothing. For example, a controller
     * removed after failed wiring and later shut down is reported only once.
     */
    private synchronized void remove(UUID id) {
        ClientConnectorController clientConnector = clientConnectors.remove(id);
        if(clientConnector != null) {
            events.fireRemoved(clientConnector);
        }
    }

    /**
     * Keeps only the id, so removal looks the controller up again; states other than SHUTDOWN are
     * ignored.
     */
    private class MyClientConnectorListener implements ClientConnectorListener {
        private final UUID id;

        private MyClientConnectorListener(UUID id) {
            this.id = id;
        }

        @Override
        public void stateChanged(ClientConnectorState state) {
            if(state == ClientConnectorState.SHUTDOWN) {
                remove(id);
            }
        }
    }
}
