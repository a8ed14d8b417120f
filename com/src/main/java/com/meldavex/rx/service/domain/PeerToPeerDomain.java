/*
 * Hosts a peer-to-peer domain: the constructor builds the repository, user, group, subscription,
 * node and authentication components and registers each as a Stateful child, after the components
 * it was constructed from. Callers reach these components through the getters, and through
 * loginAsAdmin, which synchronizes the remote repository client before logging in. shareSession,
 * unshareSession and getSessionId maintain a guest-to-session map under this object's lock.
 * Sharing a session registers a freshly generated guest with the authenticator, and unsharing
 * removes that guest again, so the map and the authenticator's guest set change together.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.clients.RemoteRepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.NotRunningError;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.domain.address.PeerDomainAddress;
import com.meldavex.rx.service.domain.authentication.LocalPeerDomainForUser;
import com.meldavex.rx.service.domain.authentication.PeerToPeerDomainAuthenticator;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.group.Groups;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.domain.user.Users;
import com.meldavex.rx.service.node.PeerToPeerDomainNode;
import com.meldavex.rx.service.node.xsession.DomainAwareSession;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.UserCertificateGenerator;
import com.meldavex.rx.service.state.Stateful;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.service.EndPointFactory;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class PeerToPeerDomain extends StatefulObject implements LocalDomain {
    private static final Logger logger = LogManager.getLogger();
    private final RxUserPrincipal userPrincipal;
    private final RootIdentity rootIdentity;
    private final UserCertificateGenerator userCertificateGenerator;
    private final RepositoryManager repositoryManager;
    private final RepositorySessionManager repositorySessionManager;
    private final RemoteRepositoryClient repositoryClient;
    @NotNull
    private final UserManager userManager;
    private final GroupManager groupManager;
    private final DomainSubscriptionManager subscriptionManager;
    private final PeerToPeerDomainNode node;
    private final PeerToPeerDomainAuthenticator domainAuthenticator;
    /**
     * Maps each guest id created by shareSession to the id of the session it was created for; it
     * is read and written only inside synchronized methods.
     */
    private final Map<UUID, UUID> guestIdToSessionIdMap = new HashMap<UUID, UUID>();

    /* package */ PeerToPeerDomain(RxDomainPrincipal domainPrincipal, RxUserPrincipal userPrincipal, EndPointFactory<InvocationServer> invocationServerFactory, int serviceId, RootIdentity rootIdentity, RepositoryFactory repositoryFactory, ForwarderServerChannelFactory forwarderServerChannelFactory, ForwarderChannelFactory forwarderChannelFactory, SingleModeRootFrameFactory rootFrameFactory) {
        // The registration below puts each component after the components it takes as arguments:
        // sessions after the repository manager, the FIPS and client managers after sessions, the
        // node connection after the node, and the authenticator last.
        super(logger);
        this.userPrincipal = userPrincipal;
        this.rootIdentity = rootIdentity;
        userCertificateGenerator = UserCertificateGenerator.getInstance(rootIdentity);
        repositoryManager = RepositoryManager.create(repositoryFactory);
        repositorySessionManager = RepositorySessionManager.create(repositoryManager);
        repositoryClient = RemoteRepositoryClient.create();
        userManager = new UserManager();
        groupManager = new GroupManager();
        subscriptionManager = DomainSubscriptionManager.create(repositoryClient, userManager, groupManager);
        node = PeerToPeerDomainNode.create(domainPrincipal, userPrincipal, forwarderServerChannelFactory, forwarderChannelFactory, rootFrameFactory);
        domainAuthenticator = PeerToPeerDomainAuthenticator.create(invocationServerFactory, serviceId, this, node);
        addStateful(repositoryManager);
        addStateful(repositorySessionManager);
        addStateful(new FipsModeManager(repositorySessionManager));
        addStateful(repositoryClient);
        addStateful(new RemoteRepositoryClientManager(repositorySessionManager, repositoryClient));
        addStateful(subscriptionManager);
        addStateful(node);
        addStateful(new NodeConnectionManager());
        addStateful(domainAuthenticator);
    }

    @Override
    protected synchronized void addStateful(Stateful object) {
        super.addStateful(object);
    }

    @Override
    public RepositorySessionFactory getRepositorySessionFactory() {
        return repositorySessionManager;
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
    public LocalPeerDomainForUser loginAsAdmin() throws RXException {
        // The remote repository client is synchronized first, so the admin login goes ahead only
        // after that call returns; the login uses this domain's own user id.
        repositoryClient.synchronize();
        return domainAuthenticator.loginAsAdmin(userPrincipal.getId());
    }

    public PeerToPeerDomainNode getNode() {
        return node;
    }

    public RootCertificate getRootCertificate() {
        return rootIdentity.getRootCertificate();
    }

    public UserCertificateGenerator getUserCertificateGenerator() {
        return userCertificateGenerator;
    }

    public synchronized PeerDomainAddress shareSession(UUID sessionId) throws RXException {
        // An unknown session id is reported as NotRunningError, the same error getSessionId uses
        // for an unknown guest.
        DomainAwareSession session = node.getSessionManager().get(sessionId);
        if (session == null) {
            throw new RXException(new NotRunningError());
        }

        // Sharing an already shared session does no work and returns its current address, so
        // repeated calls create no more guests; because the method is synchronized, two concurrent
        // calls cannot both pass this check for the same session.
        if (!session.isShared()) {
            // A new random guest id is created for each share.
            RxUserPrincipal guest = new RxUserPrincipal(UUID.randomUUID());
            PeerDomainAddress address = domainAuthenticator.addGuest(guest);
            try {
                session.share(address);
                guestIdToSessionIdMap.put(guest.getId(), session.getId());
            } catch (RXException | RuntimeException | Error e) {
                domainAuthenticator.removeGuest(guest);
                throw e;
            }
        }
        return session.getPeerSharingAddress();
    }

    public synchronized void unshareSession(UUID sessionId) throws RXException {
        DomainAwareSession session = node.getSessionManager().get(sessionId);
        if (session == null) {
            throw new RXException(new NotRunningError());
        }

        // unshare returns null when there was nothing to undo, and then neither the map nor the
        // authenticator is touched.
        PeerDomainAddress address = session.unshare();
        if (address != null) {
            RxUserPrincipal guest = new RxUserPrincipal(address.getGuestId());
            // There is only one guest per session
            guestIdToSessionIdMap.remove(guest.getId());
            domainAuthenticator.removeGuest(guest);
        }
    }

    public synchronized UUID getSessionId(UUID guestId) throws RXException {
        UUID sessionId = guestIdToSessionIdMap.get(guestId);
        if (sessionId == null) {
            throw new RXException(new NotRunningError());
        }
        return sessionId;
    }

    /**
     * Wraps the node principal in a new Subject that holds only that principal, so the sessions
     * from the returned factory are opened for the node.
     */
    public LocalRepositorySessionFactoryForSubject getRepositorySessionFactoryForNode(RxNodePrincipal principal) {
        Subject subject = new Subject();
        subject.getPrincipals().add(principal);
        return new LocalRepositorySessionFactoryForSubjectImpl(subject, repositorySessionManager);
    }

    /**
     * Connects the node to a system repository session factory on start and disconnects it on
     * shutdown; it is registered after the node and before the authenticator.
     */
    private class NodeConnectionManager implements Stateful {

        @Override
        public void start() throws RXException, IllegalStateException {
            node.connect(RepositorySessionFactoryForSystem.create(repositorySessionManager));
        }

        @Override
        public void shutdown() {
            node.disconnect();
        }
    }
}
