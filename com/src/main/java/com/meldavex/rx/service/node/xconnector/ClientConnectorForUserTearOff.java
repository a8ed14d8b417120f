/*
 * Implements the user-facing connector for one controller's session by checking the caller's
 * subject against that session's owner, then delegating to the controller's client starter
 * manager. Instances come only from the static create, which exports the object before returning
 * it. Each starter that is returned is wrapped in a newly created ClientStarterForUserTearOff.
 * Both operations run the same owner check before touching the manager.
 */
package com.meldavex.rx.service.node.xconnector;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.PermissionDeniedError;
import com.meldavex.rx.rmi2.AbstractTearOff;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.Node;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.client.ClientStarter;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterConfig;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterForUser;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterForUserTearOff;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterManager;
import com.meldavex.rx.session.ClientConnectorController;

import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;

public class ClientConnectorForUserTearOff extends AbstractTearOff implements ClientConnectorForUser {
    private final Node node;
    private final Subject subject;
    private final ClientConnectorController clientConnectorController;

    /**
     * Export runs only after construction finishes, and the private constructor routes every
     * instance through here.
     */
    @NotNull
    public static ClientConnectorForUserTearOff create(Node node, Subject subject, ClientConnectorController clientConnectorController) {
        ClientConnectorForUserTearOff clientConnectorForUser = new ClientConnectorForUserTearOff(node, subject, clientConnectorController);
        clientConnectorForUser.export();
        return clientConnectorForUser;
    }

    private ClientConnectorForUserTearOff(Node node, Subject subject, ClientConnectorController clientConnectorController) {
        this.node = node;
        this.subject = subject;
        this.clientConnectorController = clientConnectorController;
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public ClientStarterForUser create(ClientStarterConfig config, int xVideoScreenIndex) throws InvocationException, RXException {
        // Access is granted only when the session owner is among the subject's principals. Any
        // other subject gets a PermissionDeniedError wrapped in RXException. The suppression
        // concerns passing the owner's type to contains.
        if(!subject.getPrincipals().contains(clientConnectorController.getSessionOwner())) {
            throw new RXException(new PermissionDeniedError());
        }

        ClientStarterManager clientStarterManager = clientConnectorController.getClientStarterManager();
        InvocationClient client = InvocationEndPointFactory.getClient();
        // The node derives the location handed to the manager from the local address of the
        // current invocation client.
        NodeLocation nodeLocation = node.getLocationForClient(client.getLocalAddress());
        ClientStarter starter = clientStarterManager.create(config, xVideoScreenIndex, nodeLocation);
        return ClientStarterForUserTearOff.create(starter);
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public ClientStarterForUser get(UUID clientStarterId) throws InvocationException, RXException {
        if(!subject.getPrincipals().contains(clientConnectorController.getSessionOwner())) {
            throw new RXException(new PermissionDeniedError());
        }

        ClientStarterManager clientStarterManager = clientConnectorController.getClientStarterManager();
        ClientStarter starter = clientStarterManager.get(clientStarterId);
        // An unknown id yields null rather than an exception, and a found starter gets a new
        // tear-off on every call.
        return starter != null ? ClientStarterForUserTearOff.create(starter) : null;
    }
}
