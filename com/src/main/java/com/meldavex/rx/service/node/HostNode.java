/*
 * Represents a host node created for the user name given at startup, exposing its repository,
 * user, group, font, server, client connector and session managers through the Node interface. The
 * constructor creates these components in dependency order, registers the startup user, and adds
 * the six connection-bearing components with addStateful. connected attaches the repository client
 * and font data manager to a repository session factory and undoes both if either step fails.
 * beforeShutdown calls disconnected so both links are released on shutdown.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.UserElement;
import com.meldavex.rx.identifiable.repository.clients.RemoteRepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.group.Groups;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.domain.user.Users;
import com.meldavex.rx.service.node.font.FontCollectionManager;
import com.meldavex.rx.service.node.font.RemoteFontDataManager;
import com.meldavex.rx.service.node.location.HostNodeLocationFactory;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorManager;
import com.meldavex.rx.service.node.xserver.ServerManager;
import com.meldavex.rx.service.node.xsession.SessionManager;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.StatefulReference;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;

import java.security.cert.X509Certificate;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HostNode extends StatefulObject implements Node {

    private static final Logger logger = LogManager.getLogger();

    private final RootCertificate rootCertificate;
    private final RxNodePrincipal nodePrincipal;
    private final ForwarderServerChannelFactory forwarderServerChannelFactory;
    private final ForwarderChannelFactory forwarderChannelFactory;
    private final @NotNull UUID definitionId;
    private final UUID locationId;
    private final HostNodeLocationFactory locationFactory;

    private final RemoteRepositoryClient repositoryClient;

    private final UserManager userManager;
    private final GroupManager groupManager;

    private final RemoteFontDataManager fontDataManager;
    private final FontCollectionManager fontCollectionManager;

    private final ServerManager serverManager;
    private final ClientConnectorManager clientConnectorManager;
    private final SessionManager sessionManager;

    HostNode(
            StatefulReference<InvocationServer> endPointRef,
            int serviceId,
            String userName,
            RxUserPrincipal userPrincipal,
            RootCertificate rootCertificate,
            RxNodePrincipal nodePrincipal,
            ForwarderServerChannelFactory forwarderServerChannelFactory,
            ForwarderChannelFactory forwarderChannelFactory
    ) {
        super(logger);

        this.rootCertificate = rootCertificate;
        this.nodePrincipal = nodePrincipal;
        this.forwarderServerChannelFactory = forwarderServerChannelFactory;
        this.forwarderChannelFactory = forwarderChannelFactory;

        // The definition id is the same constant for every HostNode, while locationId is random
        // and new for each instance, so only the latter tells instances apart.
        this.definitionId = new UUID(0L, 0L);
        this.locationId = UUID.randomUUID();
        // Built from the endpoint reference, location id, principal, service id and user name;
        // getLocation and getLocationForClient both delegate to it.
        this.locationFactory = new HostNodeLocationFactory(endPointRef, locationId, nodePrincipal, serviceId, userName);

        // Created here but only given a session factory later, in connected.
        repositoryClient = RemoteRepositoryClient.create();

        userManager = new UserManager();
        groupManager = new GroupManager();

        fontDataManager = RemoteFontDataManager.create();
        // Built over the font data manager, so the data manager has to exist first.
        fontCollectionManager = FontCollectionManager.create(fontDataManager);

        serverManager = ServerManager.create();
        clientConnectorManager = ClientConnectorManager.create(repositoryClient, userName);
        // Depends on the repository client, server manager and client connector manager, which is
        // why those are created before it.
        sessionManager = SessionManager.create(repositoryClient, serverManager, clientConnectorManager);

        UserElement userElement = UserElement.create(userName);
        // The startup user takes its id from the user principal, so id lookups in the user manager
        // resolve to this user.
        userElement.setId(userPrincipal.getId());
        userManager.addUser(userElement);

        // Every component except the user and group managers is registered with addStateful, in
        // creation order.
        addStateful(repositoryClient);
        addStateful(fontDataManager);
        addStateful(fontCollectionManager);
        addStateful(serverManager);
        addStateful(clientConnectorManager);
        addStateful(sessionManager);
    }

    @Override
    protected void beforeShutdown() {
        // Drops the repository and font data connections before the rest of the shutdown proceeds.
        disconnected();
    }

    public RootCertificate getRootCertificate() {
        return rootCertificate;
    }

    /**
     * Read from the forwarder server channel factory's key manager rather than stored on this
     * object.
     */
    public X509Certificate getNodeCertificate() {
        return forwarderServerChannelFactory.getServerCertificate();
    }

    @Override
    public RxNodePrincipal getPrincipal() {
        return nodePrincipal;
    }

    @Override
    public @NotNull UUID getDefinitionId() {
        return definitionId;
    }

    @Override
    public UUID getLocationId() {
        return locationId;
    }

    @Override
    public @Nullable NodeLocation getLocation() {
        // Failures are logged at warn level and become a null result, so callers must handle a
        // missing location; getLocationForClient lets the exception propagate instead.
        try {
            return locationFactory.getLocation();
        } catch (RXException e) {
            logger.warn("Failed to get the domain node address: ", e);
            return null;
        }
    }

    @Override
    public NodeLocation getLocationForClient(NioChannelAddress localClientAddress) throws RXException {
        return locationFactory.getLocationForClient(localClientAddress);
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
    public SessionManager getSessionManager() { return sessionManager; }

    @Override
    public ServerManager getServerManager() {
        return serverManager;
    }

    @Override
    public ClientConnectorManager getClientConnectorManager() {
        return clientConnectorManager;
    }


    /**
     * Connects the repository client, then the font data manager. If either step throws a checked
     * exception, runtime exception or error, disconnected runs before the exception is rethrown,
     * so a failure in the second step also undoes the first.
     */
    public void connected(RepositorySessionFactoryForSubject factory) throws RXException {
        try {
            repositoryClient.connect(factory);
            fontDataManager.connect(factory);
        } catch (RXException | RuntimeException | Error e) {
            disconnected();
            throw e;
        }
    }

    public void disconnected() {
        // Runs in the reverse of connect order, font data first. It is called after a failed
        // connect and from beforeShutdown, so it can run when one or both parts were never
        // connected.
        fontDataManager.disconnect();
        repositoryClient.disconnect();
    }
}
