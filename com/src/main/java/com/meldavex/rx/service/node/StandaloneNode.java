/*
 * Builds a node for a single user principal that has no forwarder channel factories. In its
 * constructor it creates its repository client, user and group managers, font managers, and
 * server, client connector and session managers in dependency order, and registers the stateful
 * ones with the base class. It is created through the package-private create, connected to a
 * repository session factory, and then logged in; loginAsUser reuses the same principal that
 * identifies the node. Its location is fixed to a literal host name and never depends on the
 * client.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.clients.RemoteRepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.group.Groups;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.domain.user.Users;
import com.meldavex.rx.service.node.authentication.LocalNodeAuthenticator;
import com.meldavex.rx.service.node.authentication.LocalNodeForUser;
import com.meldavex.rx.service.node.font.FontCollectionManager;
import com.meldavex.rx.service.node.font.LocalFontDataManager;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.location.StandaloneNodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorManager;
import com.meldavex.rx.service.node.xserver.ServerManager;
import com.meldavex.rx.service.node.xsession.SessionManager;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local node identified by the user principal, located at "localhost" and without forwarder channel factories.
 */
public class StandaloneNode extends StatefulObject implements LocalNode {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Serves both as the node's principal and as the identity logged in by loginAsUser.
     */
    private final RxUserPrincipal userPrincipal;

    /**
     * Random per instance, so two standalone nodes in one process have distinct location ids.
     */
    private final UUID locationId;

    /**
     * Made from two zero halves, so every instance reports an equal definition id.
     */
    private final UUID definitionId;

    private final RemoteRepositoryClient repositoryClient;

    private final UserManager userManager;
    private final GroupManager groupManager;

    private final NodeSubscriptionManager subscriptionManager;
    private final LocalFontDataManager fontDataManager;
    private final FontCollectionManager fontCollectionManager;
    private final ServerManager serverManager;

    private final ClientConnectorManager clientConnectorManager;

    private final SessionManager sessionManager;
    private final LocalNodeAuthenticator nodeAuthenticator;

    /**
     * A package-private factory; because the constructor is private, only code in this package can
     * create standalone nodes.
     */
    @NotNull
    static StandaloneNode create(final RxUserPrincipal userPrincipal, final SingleModeRootFrameFactory rootFrameFactory) {
        return new StandaloneNode(userPrincipal, rootFrameFactory);
    }

    private StandaloneNode(final RxUserPrincipal userPrincipal, final SingleModeRootFrameFactory rootFrameFactory) {
        super(logger);

        this.userPrincipal = userPrincipal;

        this.locationId = UUID.randomUUID();
        this.definitionId = new UUID(0, 0);

        // Created before the managers that take it as an argument: the subscription, client
        // connector and session managers.
        this.repositoryClient = RemoteRepositoryClient.create();
        this.userManager = new UserManager();
        this.groupManager = new GroupManager();

        this.subscriptionManager = NodeSubscriptionManager.create(this.repositoryClient, this.userManager, this.groupManager);
        this.fontDataManager = LocalFontDataManager.create();
        // Depends on the font data manager created just above.
        this.fontCollectionManager = FontCollectionManager.create(this.fontDataManager);
        this.serverManager = ServerManager.create(rootFrameFactory);
        this.clientConnectorManager = ClientConnectorManager.create(this.repositoryClient);

        // SessionManager requires ServerManager & ClientConnectorManager to be instantiated before it
        this.sessionManager = SessionManager.create(this.repositoryClient, this.serverManager, this.clientConnectorManager);
        // Receives this node before the addStateful calls run.
        this.nodeAuthenticator = new LocalNodeAuthenticator(this);

        // Registers seven components; the user and group managers and the authenticator are not
        // registered.
        addStateful(this.repositoryClient);
        addStateful(this.subscriptionManager);
        addStateful(this.fontDataManager);
        addStateful(this.fontCollectionManager);
        addStateful(this.serverManager);
        addStateful(this.clientConnectorManager);
        addStateful(this.sessionManager);
    }

    @Override
    public RxUserPrincipal getPrincipal() {
        return this.userPrincipal;
    }

    @Override
    public UUID getLocationId() {
        return locationId;
    }

    @Override
    @NotNull
    public UUID getDefinitionId() {
        return definitionId;
    }

    @Override
    @NotNull
    public NodeLocation getLocation() {
        // Always localhost
        return new StandaloneNodeLocation(locationId, userPrincipal, "localhost");
    }

    @Override
    @NotNull
    public NodeLocation getLocationForClient(final NioChannelAddress localClientAddress) {
        // Same location for every client
        return getLocation();
    }

    @Override
    @Nullable
    public ForwarderServerChannelFactory getForwarderServerChannelFactory() {
        // Always null, as the annotation allows, so callers have to check before use.
        return null;
    }

    @Override
    @Nullable
    public ForwarderChannelFactory getForwarderChannelFactory() {
        // Also always null; no forwarder channels are offered by this node.
        return null;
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
        // If synchronization throws, no authentication happens and the RXException propagates.
        repositoryClient.synchronize();

        return nodeAuthenticator.loginAsUser(userPrincipal);
    }

    // Connects the repository client and the font data manager; on failure both are disconnected
    @Override
    public void connect(final RepositorySessionFactoryForSubject repositorySessionFactory) throws RXException {
        try {
            // If the repository client throws, the font data manager is never connected, yet
            // disconnect is still called on both.
            repositoryClient.connect(repositorySessionFactory);
            fontDataManager.connect(repositorySessionFactory);

        } catch (RXException | RuntimeException | Error runtime) {
            disconnect();
            // Rethrows the same object, so an RXException stays checked and unchecked throwables
            // pass through unwrapped.
            throw runtime;
        }
    }

    @Override
    public void disconnect() {
        // Runs in the reverse of the connect order.
        fontDataManager.disconnect();
        repositoryClient.disconnect();
    }
}
