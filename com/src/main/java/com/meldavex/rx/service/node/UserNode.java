/*
 * Builds a node for one user whose location is resolved by a location factory tied to an end point
 * manager. The constructor creates the end point manager first, because both the location factory
 * and the authenticator service need it. It then creates the repository client, the user and group
 * managers, a remote font data manager, and the font collection, server, client connector and
 * session managers, and registers the stateful ones with the base class. connect records the local
 * address of the service's invocation client as the factory's primary address, then connects the
 * repository client and font data manager. loginAsUser uses a separate local authenticator.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.clients.RemoteRepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.group.Groups;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.domain.user.Users;
import com.meldavex.rx.service.node.authentication.LocalNodeAuthenticator;
import com.meldavex.rx.service.node.authentication.LocalNodeForUser;
import com.meldavex.rx.service.node.authentication.NodeAuthenticatorService;
import com.meldavex.rx.service.node.font.FontCollectionManager;
import com.meldavex.rx.service.node.font.RemoteFontDataManager;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.location.UserNodeLocationFactory;
import com.meldavex.rx.service.node.xconnector.ClientConnectorManager;
import com.meldavex.rx.service.node.xserver.ServerManager;
import com.meldavex.rx.service.node.xsession.SessionManager;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.service.EndPointFactory;
import com.meldavex.rx.service.state.service.EndPointManager;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local node for the current user that exposes a node authenticator service through its end point manager.
 * <p/>
 * Its location is resolved by a {@link UserNodeLocationFactory}.
 */
public class UserNode extends StatefulObject implements LocalNode {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Serves as the node's principal, is passed to the location factory, and is the identity
     * logged in by loginAsUser.
     */
    private final RxUserPrincipal userPrincipal;

    /**
     * Random per instance and passed to the location factory at construction.
     */
    private final UUID locationId;

    /**
     * Made from two zero halves, so every instance reports an equal definition id.
     */
    private final UUID definitionId;

    private final ForwarderServerChannelFactory forwarderServerChannelFactory;
    private final ForwarderChannelFactory forwarderChannelFactory;

    private final RemoteRepositoryClient repositoryClient;

    private final UserManager userManager;
    private final GroupManager groupManager;

    /**
     * Resolves both getLocation and getLocationForClient; its primary address is set in connect.
     */
    private final UserNodeLocationFactory locationFactory;

    private final NodeSubscriptionManager subscriptionManager;
    /**
     * A remote font data manager, which connect and disconnect drive alongside the repository
     * client.
     */
    private final RemoteFontDataManager fontDataManager;
    private final FontCollectionManager fontCollectionManager;
    private final ServerManager serverManager;

    private final ClientConnectorManager clientConnectorManager;

    private final SessionManager sessionManager;
    /**
     * Shared by the location factory and the authenticator service, so it is built before either.
     */
    private final EndPointManager<InvocationServer> endPointManager;
    /**
     * Registered as stateful, whereas localNodeAuthenticator is not; loginAsUser uses the local
     * one.
     */
    private final NodeAuthenticatorService nodeAuthenticator;
    private final LocalNodeAuthenticator localNodeAuthenticator;

    /**
     * A package-private factory that passes its arguments through; the constructor itself is
     * public, so both routes produce the same object.
     */
    @NotNull
    static UserNode create(final EndPointFactory<InvocationServer> invocationServerFactory, final int serviceId,
                           final RxUserPrincipal userPrincipal, final ForwarderServerChannelFactory forwarderServerChannelFactory,
                           final ForwarderChannelFactory forwarderChannelFactory, final SingleModeRootFrameFactory rootFrameFactory) {
        return new UserNode(invocationServerFactory, serviceId, userPrincipal, forwarderServerChannelFactory, forwarderChannelFactory, rootFrameFactory);
    }

    public UserNode(final EndPointFactory<InvocationServer> invocationServerFactory, final int serviceId,
                    final RxUserPrincipal userPrincipal, final ForwarderServerChannelFactory forwarderServerChannelFactory,
                    final ForwarderChannelFactory forwarderChannelFactory, final SingleModeRootFrameFactory rootFrameFactory) {
        super(logger);

        this.userPrincipal = userPrincipal;

        this.definitionId = new UUID(0, 0);

        this.locationId = UUID.randomUUID();
        this.forwarderServerChannelFactory = forwarderServerChannelFactory;
        this.forwarderChannelFactory = forwarderChannelFactory;

        // Created before the location factory and the authenticator service, which both take it as
        // an argument.
        this.endPointManager = EndPointManager.create(invocationServerFactory);

        this.repositoryClient = RemoteRepositoryClient.create();
        this.userManager = new UserManager();
        this.groupManager = new GroupManager();

        // serviceId is shared with the authenticator service created below.
        this.locationFactory = new UserNodeLocationFactory(this.endPointManager, this.locationId, userPrincipal, serviceId);

        this.subscriptionManager = NodeSubscriptionManager.create(this.repositoryClient, userManager, this.groupManager);
        this.fontDataManager = RemoteFontDataManager.create();
        this.fontCollectionManager = FontCollectionManager.create(this.fontDataManager);

        this.serverManager = ServerManager.create(rootFrameFactory);
        this.clientConnectorManager = ClientConnectorManager.create(this.repositoryClient);

        // SessionManager requires ServerManager & ClientConnectorManager to be instantiated before it
        this.sessionManager = SessionManager.create(this.repositoryClient, this.serverManager, this.clientConnectorManager);

        // Receives this node while the constructor is still running, before the registration
        // below, with null as its last argument.
        this.nodeAuthenticator = NodeAuthenticatorService.create(this.endPointManager, serviceId, this, null);
        this.localNodeAuthenticator = new LocalNodeAuthenticator(this);

        // Nine components are registered, with the end point manager and the authenticator service
        // last; the user and group managers and the local authenticator are not registered.
        addStateful(this.repositoryClient);
        addStateful(this.subscriptionManager);
        addStateful(this.fontDataManager);
        addStateful(this.fontCollectionManager);
        addStateful(this.serverManager);
        addStateful(this.clientConnectorManager);
        addStateful(this.sessionManager);
        addStateful(this.endPointManager);
        addStateful(this.nodeAuthenticator);
    }

    @Override
    public RxUserPrincipal getPrincipal() {
        return this.userPrincipal;
    }

    @Override
    @NotNull
    public UUID getDefinitionId() {
        return definitionId;
    }

    @Override
    public UUID getLocationId() {
        return locationId;
    }

    @Override
    @Nullable
    public NodeLocation getLocation() {
        // Any RXException from the factory is swallowed and reported as null, as the annotation
        // allows, so callers cannot tell why no location was produced.
        try {
            return locationFactory.getLocation();
        } catch (final RXException e) {
            return null;
        }
    }

    @Override
    public NodeLocation getLocationForClient(final NioChannelAddress localClientAddress) throws RXException {
        // Unlike getLocation, a failure here propagates as RXException, and the client address is
        // passed on to the factory.
        return locationFactory.getLocationForClient(localClientAddress);
    }

    @Override
    public ForwarderServerChannelFactory getForwarderServerChannelFactory() { return forwarderServerChannelFactory; }

    @Override
    public ForwarderChannelFactory getForwarderChannelFactory() {
        return forwarderChannelFactory;
    }

    @Override
    public Users getUsers() {
        return userManager;
    }

    @Override
    public Groups getGroups() {
        return groupManager;
    }

    @Override
    public FontCollectionManager getFontCollectionManager() {
        return fontCollectionManager;
    }

    @Override
    public ServerManager getServerManager() {
        return serverManager;
    }

    @Override
    public ClientConnectorManager getClientConnectorManager() {
        return clientConnectorManager;
    }

    @Override
    public SessionManager getSessionManager() {
        return sessionManager;
    }

    // Synchronizes the repository, then authenticates the user principal
    @Override
    public LocalNodeForUser loginAsUser() throws RXException {
        // If synchronization throws, no authentication happens and the exception propagates.
        repositoryClient.synchronize();

        return localNodeAuthenticator.loginAsUser(userPrincipal);
    }

    // Connects the repository client and the font data manager; on failure both are disconnected
    @Override
    public void connect(final RepositorySessionFactoryForSubject repositorySessionFactory) throws RXException {
        try {
            // Looks up the invocation client for the session factory before anything else; if this
            // throws, disconnect still runs on both managers.
            final InvocationClient client = InvocationEndPointFactory.getClientForService(repositorySessionFactory);
            final NioChannelAddress address = client.getLocalAddress();

            // The local address of the service connection becomes the primary location address
            locationFactory.setPrimaryAddress(address);

            // The repository client connects before the font data manager; a failure in either
            // disconnects both and rethrows the same throwable.
            repositoryClient.connect(repositorySessionFactory);
            fontDataManager.connect(repositorySessionFactory);

        } catch (RXException | RuntimeException | Error runtime) {
            disconnect();
            throw runtime;
        }
    }

    @Override
    public void disconnect() {
        // Disconnects in the reverse of the connect order; the primary address set by connect is
        // left as it is.
        fontDataManager.disconnect();
        repositoryClient.disconnect();
    }
}
