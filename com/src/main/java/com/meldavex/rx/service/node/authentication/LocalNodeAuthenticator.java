/*
 * Logs a user into a node in-process. It looks the principal's id up in the node's users, builds a
 * fresh Subject holding a named principal and the user's group memberships, and wraps that in a
 * NodeForUserTearOff bound to the local invocation endpoint.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.RxUserNamedPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.UserNotFoundError;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.service.domain.user.User;
import com.meldavex.rx.service.node.Node;
import com.meldavex.rx.service.security.SubjectForUser;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;

/**
 * An authenticator that authenticates a local user.
 */
public class LocalNodeAuthenticator {
    private final Node node;

    public LocalNodeAuthenticator(Node node) {
        this.node = node;
    }

    public LocalNodeForUser loginAsUser(@NotNull RxUserPrincipal userPrincipal) throws RXException {
        // An unknown id fails with UserNotFoundError. The display name comes from the node's user
        // record, not from the principal passed in.
        User user = node.getUsers().getUser(userPrincipal.getId());
        if (user == null) {
            throw new RXException(new UserNotFoundError());
        }

        Subject subject = new Subject();
        SubjectForUser.addRxPrincipals(
            subject,
            new RxUserNamedPrincipal(userPrincipal.getId(), user.getName()),
            node.getGroups().getUserMembership(userPrincipal));

        // The local endpoint is used instead of a remote invocation client.
        return NodeForUserTearOff.create(subject, node,InvocationEndPointFactory.getLocal());
    }

}
