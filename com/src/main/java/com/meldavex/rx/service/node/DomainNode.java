/*
 * Assembles a domain node out of cooperating services and runs them as one stateful unit. The
 * constructor builds the repository client, user and group managers, location factory,
 * subscription and publication managers, font managers, server, connector and session managers, an
 * end point manager, an authenticator and a domain connection manager, wiring shared pieces into
 * the ones that need them. It then registers them with the parent in a fixed order. The inner
 * handler links the domain connection to the rest: on connect it records the node's primary
 * address and connects the repository client and font data manager, on disconnect or a failed
 * connect it disconnects them, and a version mismatch can trigger an asynchronous shutdown.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.repository.clients.RemoteRepositoryClient;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.EmptyCredentials;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.domain.authentication.DomainControllerForNode;
import com.meldavex.rx.service.domain.authentication.DomainControllerForNodeFactory;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.group.Groups;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.domain.user.Users;
import com.meldavex.rx.service.node.authentication.NodeAuthenticatorService;
import com.meldavex.rx.service.node.font.FontCollectionManager;
import com.meldavex.rx.service.node.font.RemoteFontDataManager;
import com.meldavex.rx.service.node.location.DomainNodeAlternateLocationFactory;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorManager;
import com.meldavex.rx.service.node.xserver.ServerManager;
import com.meldavex.rx.service.node.xsession.SessionManager;
import com.meldavex.rx.service.state.Stateful;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.service.EndPointFactory;
import com.meldavex.rx.service.state.service.EndPointManager;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * High level Node implementation for a Domain Node.
 */
public class DomainNode extends StatefulObject implements Node, ServiceControl
{
    /**
     * Shared by all instances; it is handed to the parent and also logs location failures and
     * restarts.
     */
    private static final Logger logger = LogManager.getLogger();

    private final RxNodePrincipal nodePrincipal;
    /**
     * Chosen at random in the constructor, so every new instance gets a different location id even
     * for the same principal.
     */
    private final UUID locationId;

    private final UUID definitionId;
    private final ForwarderServerChannelFactory forwarderServerChannelFactory;
    private final ForwarderChannelFactory forwarderChannelFactory;

    /**
     * Never null once built through create, which substitutes a NullDomainVersionListener, so the
     * handler calls it without checking.
     */
    private final DomainVersionListener domainVersionListener;

    /**
     * One client is shared by the subscription, publication, connector and session managers, and
     * the handler connects and disconnects it with the domain link.
     */
    private final RemoteRepositoryClient repositoryClient;
    private final UserManager userManager;
    private final GroupManager groupManager;
    private final DomainNodeAlternateLocationFactory locationFactory;
    private final NodeSubscriptionManager subscriptionManager;
    private final NodePublicationManager nodePublicationManager;
    private final RemoteFontDataManager fontDataManager;
    private final FontCollectionManager fontCollectionManager;
    private final ServerManager serverManager;
    private final ClientConnectorManager clientConnectorManager;
    private final SessionManager sessionManager;
    private final EndPointManager<InvocationServer> endPointManager;
    private final NodeAuthenticatorService nodeAuthenticator;
    /**
     * Its callbacks arrive through the MyDomainConnectionHandler created in the constructor.
     */
    private final DomainConnectionManagerImpl domainConnectionManager;

    /**
     * Always a fresh instance built in the constructor, so it is non-null even when the caller
     * passes null.
     */
    @NotNull
    private final ContextData contextData;

    /**
     * Create a DomainNode instance using the provided factories.
     * 
     * @param invocationServerFactory factory with the RMI server end point and node address information
     * @param serviceId the id of the service
     * @param nodePrincipal the node's principal providing the identity
     * @param domainFactory factory with the communication to and authentication of the domain
     * @param forwarderChannelFactory factory for creating connections to the forwarder from a server XSession
     * @param forwarderServerChannelFactory factory for creating the forwarder on a client XSession
     * @param domainVersionListener listener to be notified when the domain version level is compared to the node
     *                              version level
     * @param contextData an optional ContextData to be inherited by child processes
     * @return a new DomainNode instance
     */
    @NotNull
    static DomainNode create(EndPointFactory<InvocationServer> invocationServerFactory, int serviceId,
                             RxNodePrincipal nodePrincipal, DomainControllerForNodeFactory domainFactory,
                             ForwarderServerChannelFactory forwarderServerChannelFactory,
                             ForwarderChannelFactory forwarderChannelFactory,
                             @Nullable DomainVersionListener domainVersionListener, @Nullable ContextData contextData)
    {
        // Replacing a null listener here lets the private constructor and the handler use the
        // listener without null checks.
        return new DomainNode(invocationServerFactory, serviceId, nodePrincipal, domainFactory,
                              forwarderServerChannelFactory, forwarderChannelFactory,
                              domainVersionListener != null ? domainVersionListener :
                              new NullDomainVersionListener(), contextData);
    }

    private DomainNode(EndPointFactory<InvocationServer> invocationServerFactory, int serviceId,
                       RxNodePrincipal nodePrincipal, DomainControllerForNodeFactory domainFactory,
                       ForwarderServerChannelFactory forwarderServerChannelFactory,
                       ForwarderChannelFactory forwarderChannelFactory,
                       DomainVersionListener domainVersionListener, @Nullable ContextData contextData)
    {
        super(logger);

        this.nodePrincipal = nodePrincipal;

        this.contextData = new ContextData(contextData);

        // The principal's id also keys the subscription manager below, so the settings it watches
        // are this node's own.
        definitionId = nodePrincipal.getId();
        locationId = UUID.randomUUID();

        this.forwarderServerChannelFactory = forwarderServerChannelFactory;
        this.forwarderChannelFactory = forwarderChannelFactory;
        this.domainVersionListener = domainVersionListener;

        // Built first because the location factory and the authenticator both take it.
        endPointManager = EndPointManager.create(invocationServerFactory);
        repositoryClient = RemoteRepositoryClient.create();
        userManager = new UserManager();
        groupManager = new GroupManager();
        // Combines the end point manager, the random location id, the principal and the service
        // id; the subscription manager gets this same factory so settings changes update its
        // alternate addresses.
        locationFactory = new DomainNodeAlternateLocationFactory(endPointManager, locationId, nodePrincipal, serviceId);
        subscriptionManager = DomainNodeSubscriptionManager.create(repositoryClient, userManager, groupManager,
                                                                   nodePrincipal.getId(), locationFactory);

        // Receives this node and the shared repository client.
        nodePublicationManager = NodePublicationManager.create(this, repositoryClient);
        fontDataManager = RemoteFontDataManager.create();
        fontCollectionManager = FontCollectionManager.create(fontDataManager);

        serverManager = ServerManager.create();
        clientConnectorManager = ClientConnectorManager.create(repositoryClient);
        // Depends on the server and connector managers created just above, so those must exist
        // first.
        sessionManager = SessionManager.create(repositoryClient, serverManager, clientConnectorManager);

        // The handler is an inner class, so its callbacks reach this node's fields such as the
        // listener, location factory and font data manager.
        domainConnectionManager = DomainConnectionManagerImpl.create(new MyDomainConnectionHandler(), domainFactory);
        nodeAuthenticator = NodeAuthenticatorService.create(endPointManager, serviceId, this, domainConnectionManager);

        // Note that order is important here!  The services will automatically start and stop based on the order they 
        // are added.
        addStateful(repositoryClient);
        addStateful(subscriptionManager);
        addStateful(nodePublicationManager);
        addStateful(fontDataManager);
        addStateful(fontCollectionManager);
        addStateful(serverManager);
        addStateful(clientConnectorManager);
        addStateful(sessionManager);
        // The repository client is registered ahead of the managers built on it, and the end point
        // manager ahead of the authenticator that was built on it.
        addStateful(endPointManager);
        addStateful(nodeAuthenticator);
        // Registered last, after the repository client and font data manager that its handler
        // connects.
        addStateful(domainConnectionManager);
    }

    /**
     * Overridden to add synchronization.
     *
     * @param object the service to be added.
     */
    @Override
    public synchronized void addStateful(Stateful object)
    {
        // Only adds locking; the work is the parent's.
        super.addStateful(object);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RxNodePrincipal getPrincipal()
    {
        return nodePrincipal;
    }

    @Override
    @NotNull
    public UUID getDefinitionId()
    {
        return definitionId;
    }

    @Override
    public UUID getLocationId()
    {
        return locationId;
    }

    @Override
    @Nullable
    public NodeLocation getLocation()
    {
        // Failures are logged and turned into null, so callers must handle a null location, unlike
        // getLocationForClient.
        try
        {
            return locationFactory.getLocation();
        }
        catch (RXException e)
        {
            logger.warn("Failed to get the domain node address: ", e);
            return null;
        }
    }

    @Override
    public NodeLocation getLocationForClient(NioChannelAddress localClientAddress) throws RXException
    {
        // Unlike getLocation, an RXException here reaches the caller.
        return locationFactory.getLocationForClient(localClientAddress);
    }

    @Override
    public ForwarderServerChannelFactory getForwarderServerChannelFactory()
    {
        return forwarderServerChannelFactory;
    }

    @Override
    public ForwarderChannelFactory getForwarderChannelFactory()
    {
        return forwarderChannelFactory;
    }

    @Override
    public Users getUsers()
    {
        // The same UserManager that the subscription manager keeps up to date, exposed through the
        // Users type.
        return userManager;
    }

    @Override
    public Groups getGroups()
    {
        return groupManager;
    }

    @Override
    public FontCollectionManager getFontCollectionManager()
    {
        return fontCollectionManager;
    }

    /**
     * Gets the manager responsible for starting and stopping sessions.
     */
    @Override
    public SessionManager getSessionManager()
    {
        return sessionManager;
    }

    @Override
    public ServerManager getServerManager()
    {
        return serverManager;
    }

    @Override
    public ClientConnectorManager getClientConnectorManager()
    {
        return clientConnectorManager;
    }

    /**
     * Receives domain connection events from the domain connection manager and applies them to
     * this node's services.
     */
    private class MyDomainConnectionHandler implements DomainConnectionHandler
    {
        /**
         * Returns the listener's decision; when it asks for a restart, a shutdown is started on a
         * new thread named "Shutdown" and this method returns without waiting for it.
         */
        @Override
        public boolean versionMismatch(String domainVersion)
        {
            // TODO: when we switch to client credentials we should create a credentials instance for when we are not
            //       running in embedded mode.
            final boolean restart =
                domainVersionListener.notifyVersionMismatch(new EmptyCredentials(), domainVersion);

            if (restart)
            {
                logger.info("Shutting down to restart at version level " + domainVersion);

                final Runnable shutdown = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the "Shutdown" thread, so versionMismatch may already have
                        // returned by the time it executes.
                        shutdown();
                    }
                };

                // Shut down asynchronously on a dedicated thread.
                new Thread(shutdown, "Shutdown").start();
            }
            // True tells the caller a restart is under way; false means the node keeps running at
            // its own version.
            return restart;
        }

        @Override
        public void connected(DomainControllerForNode domain)
            throws RXException
        {
            // The listener learns of the match before the steps below, so it is told even when one
            // of them then fails.
            domainVersionListener.notifyVersionMatch();
            try
            {
                final InvocationClient client = InvocationEndPointFactory.getClientForService(domain);

                // The local end of the client's connection to the domain becomes the node's
                // primary address.
                final NioChannelAddress address = client.getLocalAddress();
                locationFactory.setPrimaryAddress(address);
                repositoryClient.connect(domain);
                fontDataManager.connect(domain);
            }
            catch (RXException | RuntimeException | Error e)
            {
                // Any failure, including an Error, disconnects both services before the same
                // exception is rethrown, so a partial connect is undone.
                disconnected();
                throw e;
            }
        }

        @Override
        public void disconnected()
        {
            // Disconnects in the reverse of the order connected uses.
            fontDataManager.disconnect();
            repositoryClient.disconnect();
        }
    }
}
