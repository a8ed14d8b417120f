/*
 * Builds one node keyed by a domain principal and owns all of its managers: a repository client,
 * user and group managers, font data and font collection managers, and server, client connector
 * and session managers, all created in the constructor in dependency order, with the stateful ones
 * registered with the base class. Callers get it through create, connect it to a repository
 * session factory (repository client, then local font data manager), and may then call
 * loginAsUser, which synchronizes the repository and authenticates the stored user principal.
 * disconnect undoes connect in reverse order. The location is computed on demand from the local
 * host's canonical name.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.clients.RemoteRepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.localhost.LocalHost;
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
import com.meldavex.rx.service.node.location.PeerNodeLocation;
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

/**
 * A local node identified by a domain principal, whose location is the canonical name of the local host.
 * <p/>
 * Logs in as the given user principal through a local authenticator.
 */
public class PeerToPeerDomainNode extends StatefulObject implements LocalNode {
    private static final Logger logger = LogManager.getLogger();

    /**
     * The domain principal is what getPrincipal and the location report; the user principal is
     * used only to log in.
     */
    private final RxDomainPrincipal domainPrincipal;
    private final RxUserPrincipal userPrincipal;
    /**
     * Both forwarder factories come from the caller and the getters hand them back unchanged.
     */
    private final ForwarderServerChannelFactory forwarderServerChannelFactory;
    private final ForwarderChannelFactory forwarderChannelFactory;

    /**
     * Random per instance and fixed for its lifetime, so each getLocation call builds a new object
     * that carries the same id.
     */
    private final UUID locationId;

    /**
     * Built from two zero halves rather than at random, so every instance reports an equal
     * definition id.
     */
    private final UUID definitionId;

    /**
     * Shared by the subscription, client connector and session managers, and used directly by
     * loginAsUser, connect and disconnect.
     */
    private final RemoteRepositoryClient repositoryClient;

    private final UserManager userManager;
    private final GroupManager groupManager;

    private final NodeSubscriptionManager subscriptionManager;
    private final LocalFontDataManager fontDataManager;
    private final FontCollectionManager fontCollectionManager;
    private final ServerManager serverManager;
    private final ClientConnectorManager clientConnectorManager;
    private final SessionManager sessionManager;
    /**
     * Built with this node as its argument and used only by loginAsUser.
     */
    private final LocalNodeAuthenticator nodeAuthenticator;


    /**
     * The only way to construct the class from outside, since the constructor is private; it
     * passes every argument through unchanged.
     */
    @NotNull
    public static PeerToPeerDomainNode create(final RxDomainPrincipal domainPrincipal, final RxUserPrincipal userPrincipal,
                                              final ForwarderServerChannelFactory forwarderServerChannelFactory, final ForwarderChannelFactory forwarderChannelFactory,
                                              final SingleModeRootFrameFactory rootFrameFactory)  {
        return new PeerToPeerDomainNode(domainPrincipal, userPrincipal, forwarderServerChannelFactory, forwarderChannelFactory, rootFrameFactory);
    }

    private PeerToPeerDomainNode(final RxDomainPrincipal domainPrincipal, final RxUserPrincipal userPrincipal,
                                 final ForwarderServerChannelFactory forwarderServerChannelFactory, final ForwarderChannelFactory forwarderChannelFactory,
                                 final SingleModeRootFrameFactory rootFrameFactory)  {
        super(logger);

        this.domainPrincipal = domainPrincipal;
        this.userPrincipal = userPrincipal;
        this.forwarderServerChannelFactory = forwarderServerChannelFactory;
        this.forwarderChannelFactory = forwarderChannelFactory;

        this.locationId = UUID.randomUUID();
        this.definitionId = new UUID(0, 0);

        // Created first because the subscription, client connector and session managers below take
        // it as an argument.
        this.repositoryClient = RemoteRepositoryClient.create();

        this.userManager = new UserManager();
        this.groupManager = new GroupManager();

        this.subscriptionManager = NodeSubscriptionManager.create(this.repositoryClient, this.userManager, this.groupManager);
        this.fontDataManager = LocalFontDataManager.create();
        // The font collection manager wraps the font data manager, so that manager must exist
        // first.
        this.fontCollectionManager = FontCollectionManager.create(this.fontDataManager);

        this.serverManager = ServerManager.create(rootFrameFactory);
        this.clientConnectorManager = ClientConnectorManager.create(this.repositoryClient);

        // SessionManager requires ServerManager & ClientConnectorManager to be instantiated before it
        this.sessionManager = SessionManager.create(this.repositoryClient, this.serverManager, this.clientConnectorManager);

        // Receives this node before the addStateful calls below have run.
        this.nodeAuthenticator = new LocalNodeAuthenticator(this);

        // Seven components are registered; the user and group managers, the authenticator and the
        // forwarder factories are not.
        addStateful(this.repositoryClient);
        addStateful(this.subscriptionManager);
        addStateful(this.fontDataManager);
        addStateful(this.fontCollectionManager);
        addStateful(this.serverManager);
        addStateful(this.clientConnectorManager);
        addStateful(this.sessionManager);
    }

    @Override
    public RxDomainPrincipal getPrincipal() {
        return domainPrincipal;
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
        // The canonical host name is looked up on every call, and a new location object is
        // returned each time.
        String host = LocalHost.getInstance().getCanonicalName();
        return new PeerNodeLocation(locationId, domainPrincipal, host);
    }

    @Override
    @NotNull
    public NodeLocation getLocationForClient(final NioChannelAddress localClientAddress) {
        // The client address is ignored, so every client gets the same location as getLocation.
        return getLocation();
    }

    @Override
    public ForwarderServerChannelFactory getForwarderServerChannelFactory() {
        return forwarderServerChannelFactory;
    }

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

    @Override
    public LocalNodeForUser loginAsUser() throws RXException {
        // Synchronization runs before authentication; if it throws, no login is attempted and the
        // RXException propagates.
        repositoryClient.synchronize();

        return nodeAuthenticator.loginAsUser(userPrincipal);
    }

    @Override
    public void connect(final RepositorySessionFactoryForSubject repositorySessionFactory) throws RXException {
        // Connects the repository client first and then the font data manager, both with the same
        // session factory.
        try {
            repositoryClient.connect(repositorySessionFactory);
            fontDataManager.connect(repositorySessionFactory);

        } catch (RXException | RuntimeException | Error runtime) {
            // Any failure, including one from the repository client before the font manager was
            // connected, disconnects both; the same throwable is then rethrown, and the
            // multi-catch lets an RXException keep its checked type.
            disconnect();
            throw runtime;
        }
    }

    @Override
    public void disconnect() {
        // Disconnects in the reverse of the connect order: the font data manager first, then the
        // repository client.
        fontDataManager.disconnect();
        repositoryClient.disconnect();
    }
}
