/*
 * Gives one logged-in user access to a HostNode. create takes the user principal from the
 * LoginContext's subject, builds the tear-off and exports it. Client connectors are created
 * through the node's client connector manager under this user's principal and wrapped for the same
 * subject. When the tear-off is unexported, the node is either kept for the user through the
 * authenticator (if it still has sessions) or shut down, and then the login context is logged out.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.service.node.HostNode;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUser;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUserTearOff;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.session.ClientConnectorController;
import com.meldavex.rx.session.factory.ForwarderAddress;

import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A {@code NodeForUser} tear-off which will shutdown the corresponding {@link HostNode} when unexported, unless
 * the node still runs sessions: then it is disconnected and, while the service runs, kept for the user's next login,
 * which resumes them.
 */
public class HostNodeForUserTearOff extends NodeForUserTearOff implements HostNodeForUser {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Retained only so unexported can log the user out.
     */
    private final LoginContext loginContext;
    private final HostNode node;
    private final HostNodeAuthenticatorService authenticator;

    public static HostNodeForUserTearOff create(@NotNull LoginContext lc, HostNode node, InvocationClient client,
                                                HostNodeAuthenticatorService authenticator) {
        // The principal is read from the subject that the LoginContext produced, so the login must
        // already have succeeded.
        RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(lc.getSubject());
        String userName = userPrincipal.getUserName();

        HostNodeForUserTearOff nodeForUser = new HostNodeForUserTearOff(lc, node, userPrincipal, userName, client, authenticator);
        // create exports before returning, so callers of create always receive an exported
        // tear-off.
        nodeForUser.export();
        return nodeForUser;
    }

    public HostNodeForUserTearOff(LoginContext loginContext, HostNode node, RxUserPrincipal userPrincipal, String userName, InvocationClient client,
                                  HostNodeAuthenticatorService authenticator) {
        super(loginContext.getSubject(), userPrincipal, userName, node, client);
        this.loginContext = loginContext;
        this.node = node;
        this.authenticator = authenticator;
    }

    @Override
    public X509Certificate getNodeCertificate() {
        return node.getNodeCertificate();
    }

    @Override
    public ClientConnectorForUser createClientConnector(
        ForwarderAddress forwarderAddress,
        int clientConnectorIndex,
        UUID clientConnectorId,
        UUID sessionDefinitionId,
        UUID sessionInstanceId,
        boolean isFaultTolerantSession) throws RXException {

        // The tear-off's own user principal is passed in, so the connector belongs to the
        // logged-in user.
        ClientConnectorController clientConnector = node.getClientConnectorManager().createClientConnectorForRemoteSession(
            node.getForwarderChannelFactory(),
            forwarderAddress,
            clientConnectorIndex,
            clientConnectorId,
            sessionDefinitionId,
            sessionInstanceId,
            getUserPrincipal(),
            isFaultTolerantSession);

        // The controller is wrapped under this tear-off's subject.
        return ClientConnectorForUserTearOff.create(node, getSubject(), clientConnector);
    }

    @Override
    protected void unexported() {
        // The order is super first, then node shutdown or suspension, then logout.
        super.unexported();
        // A node with live sessions is disconnected and handed to authenticator.keep under the
        // user's id rather than shut down.
        if (node.getSessionManager().hasSessions()) {
            node.disconnected();
            authenticator.keep(getUserPrincipal().getId(), node);
        } else {
            node.shutdown();
        }
        // A logout failure is only logged, so unexported still completes after the node has been
        // shut down or kept.
        try {
            // Logout runs last, after the node's fate is settled.
            loginContext.logout();
        } catch (LoginException e) {
            logger.warn("Logout of user "+getUserName()+" failed!", e);
        }
    }
}
