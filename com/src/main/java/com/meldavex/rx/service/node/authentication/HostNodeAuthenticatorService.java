package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserNamedPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FipsMismatchError;
import com.meldavex.rx.messages.service.NodeAuthenticationError;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.service.domain.authentication.AuthenticationManager;
import com.meldavex.rx.service.node.HostNode;
import com.meldavex.rx.service.node.HostNodeFactory;
import com.meldavex.rx.service.security.AuthenticatorService;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.StatefulReference;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Authentication operations for the node.
 * 
 */
public class HostNodeAuthenticatorService extends AuthenticatorService implements HostNodeAuthenticator {
    private static final Logger logger = LogManager.getLogger();

    private final AuthenticationManager authenticationManager;
    private final HostNodeFactory hostNodeFactory;
    private final ConcurrentMap<String, UUID> userIds = new ConcurrentHashMap<>();
    private final ConcurrentMap<UUID, HostNode> suspendedNodes = new ConcurrentHashMap<>();

    /**
     * Factory method.
     * @param ref
     * @param serviceId
     * @param authenticationManager
     * @param hostNodeFactory
     * @return HostNodeAuthenticatorService
     */
    public static HostNodeAuthenticatorService create(StatefulReference<InvocationServer> ref, final int serviceId,
                                            final AuthenticationManager authenticationManager,
                                            final HostNodeFactory hostNodeFactory) {
        return new HostNodeAuthenticatorService(ref, serviceId, authenticationManager, hostNodeFactory);
    }

    private HostNodeAuthenticatorService(StatefulReference<InvocationServer> ref, final int serviceId,
                                         final AuthenticationManager authenticationManager,
                                         final HostNodeFactory hostNodeFactory) {
        super(logger, ref, serviceId);

        this.authenticationManager = authenticationManager;
        this.hostNodeFactory = hostNodeFactory;
    }

    @Override
    public int getServiceId() throws NotRunningException {
        return super.getServiceId();
    }

    /**
     * Attempts to authenticate the credentials and, if successful, returns a {@link HostNodeForUser}.
     *
     * @param user    username
     * @param password
     * @param repositorySessionFactoryForSubject
     * @return HostNodeForUser
     */
    @Override
    public HostNodeForUser recruit(final String user, @Nullable final SensitiveCharSequence password, boolean fipsMode, final RepositorySessionFactoryForSubject repositorySessionFactoryForSubject) throws RXException {
        // A FIPS mode mismatch is rejected before any authentication or node creation happens.
        if (fipsMode != RXSecurity.isFipsMode()) {
            throw new RXException(new FipsMismatchError());
        }

        try {
            InvocationClient client = InvocationEndPointFactory.getClient();

            // authenticateUser adds the Rx user principal to the subject, and the next line reads
            // it back.
            LoginContext lc = authenticateUser(user, password);
            RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(lc.getSubject());

            logger.info("Client " + client.getCanonicalRemoteAddress() + " logged in as user " + user + " (" + userPrincipal.getId().toString() + ")");

            // A node left with sessions by the user's last login is taken up again, which resumes them.
            HostNode node = suspendedNodes.remove(userPrincipal.getId());
            if (node == null) {
                node = hostNodeFactory.create(user, userPrincipal);
                // The node is started before it is given the repository session factory.
                node.start();
            }
            try {
                node.connected(repositorySessionFactoryForSubject);
            } catch (RXException | RuntimeException e) {
                // No login takes up a node that failed to connect, a kept one included, so it is shut down here.
                node.shutdown();
                throw e;
            }

            return HostNodeForUserTearOff.create(lc, node, client, this);

        } catch (RXException ignore) {
            throw new RXException(new NodeAuthenticationError());
        } finally {
            // The password is cleared on every exit from the try block, whether it succeeds or
            // fails. A null password is allowed.
            if (password != null) {
                password.clear();
            }
        }
    }

    /**
     * A user name keeps the random id of its first login for as long as the node runs, so a later
     * login is the owner of the sessions an earlier one started. Only the everyone group is added.
     */
    @NotNull
    public LoginContext authenticateUser(final String user, final CharSequence password) throws RXException {
        logger.debug("Attempting to authenticate: {}", user);

        LoginContext lc = authenticationManager.authenticate(user, password);

        // add the user and everyone principals to the subject.
        Subject subject = lc.getSubject();
        RxUserPrincipal userPrincipal = new RxUserNamedPrincipal(userIds.computeIfAbsent(user, name -> UUID.randomUUID()), user);
        Set<RxGroupPrincipal> groupPrincipals = new HashSet<RxGroupPrincipal>();
        groupPrincipals.add(RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL);

        SubjectForUser.addRxPrincipals(subject, userPrincipal, groupPrincipals);

        return lc;
    }

    /**
     * Keeps the node of a login that ended while it still runs sessions for the user's next login. A user keeps one
     * node: one kept by an earlier login, or this one while the service stops, is shut down, sessions and all.
     */
    void keep(UUID userId, HostNode node) {
        HostNode shutDown;
        synchronized (this) {
            shutDown = isRunning() ? suspendedNodes.put(userId, node) : node;
        }
        if (shutDown != null) {
            shutDown.shutdown();
        }
    }

    @Override
    protected void afterShutdown() {
        // The nodes kept for their users' next logins stop with the service.
        for (HostNode node : suspendedNodes.values()) {
            node.shutdown();
        }
    }

}
