package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.node.xconnector.ClientConnectorManagerListener;
import com.meldavex.rx.service.node.xsession.DomainAwareSession;
import com.meldavex.rx.service.node.xsession.SessionManagerListener;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.session.ClientConnectorController;
import com.meldavex.rx.util.RXFuture;

import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A listener for session and client connector events. Listens for changes to the set of
 * DomainAwareSessions and sends information about any changes to the NodeStatusPublisher.
 */
class NodePublicationManager extends StatefulObject
{
    private static final Logger logger = LogManager.getLogger();

    private final Node node;

    private final SessionManagerListener sessionManagerListener;

    private final ClientConnectorManagerListener clientConnectorManagerListener;

    /*
     * The node-status bean publisher; it is added when the manager starts and removed after shutdown.
     */
    private final NodeStatusPublisher nodeStatusPublisher;

    /**
     * Method to create the NodePublicationManager.
     *
     * @param node associated node.
     * @param repository associated repository to publish state.
     * @return an instance of node publication manager.
     */
    @NotNull
    public static NodePublicationManager create(Node node, RepositoryClient repository)
    {
        return new NodePublicationManager(node, repository);
    }

    private NodePublicationManager(Node node, RepositoryClient repository)
    {
        super(logger);

        this.node = node;

        this.sessionManagerListener = new MySessionManagerListener();

        this.clientConnectorManagerListener = new MyClientConnectorManagerListener();

        // The publisher gets its own lock. The session and connector id lists, and the publication
        // check that follows each change, are serialized on it.
        this.nodeStatusPublisher = new NodeStatusPublisher(repository, node, new ReentrantLock());
    }

    /* non-javadoc (see StatefulObject) */
    @Override
    protected void beforeStart()
    {
        // Listeners are registered before the bean is added. Events that arrive before publication
        // only update the id lists, and the first published bean includes them.
        this.node.getSessionManager().addListener(this.sessionManagerListener);

        this.node.getClientConnectorManager().addListener(this.clientConnectorManagerListener);

        this.nodeStatusPublisher.add();
    }

    /* non-javadoc (see StatefulObject) */
    @Override
    protected void afterShutdown()
    {
        // Listeners are removed first, so no listener-triggered updates race with the bean's
        // removal.
        this.node.getSessionManager().removeListener(this.sessionManagerListener);

        this.node.getClientConnectorManager().removeListener(this.clientConnectorManagerListener);

        Future<Void> future = this.nodeStatusPublisher.remove();

        try
        {
            // Blocks until removal finishes. A failure is only logged, so shutdown always
            // completes.
            RXFuture.getResult(future);
        }
        catch (RXException e)
        {
            logger.debug("Caught exception waiting for the removal of the NodeStatusBean", e);
        }
    }

    /**
     * Forwards session ids to the publisher. Each call takes the publisher's lock and republishes
     * if the bean is published.
     */
    private class MySessionManagerListener implements SessionManagerListener
    {
        /* non-javadoc (see SessionManagerListener) */
        @Override
        public void added(DomainAwareSession session)
        {
            NodePublicationManager.this.nodeStatusPublisher.addSession(session.getId());
        }

        /* non-javadoc (see SessionManagerListener) */
        @Override
        public void removed(DomainAwareSession session)
        {
            NodePublicationManager.this.nodeStatusPublisher.removeSession(session.getId());
        }
    }

    /**
     * Same as the session listener, but for client connector ids.
     */
    private class MyClientConnectorManagerListener implements ClientConnectorManagerListener
    {
        /* non-javadoc (see ClientConnectorManagerListener) */
        @Override
        public void added(ClientConnectorController clientConnector)
        {
            NodePublicationManager.this.nodeStatusPublisher.addClientConnector(clientConnector.getId());
        }

        /* non-javadoc (see ClientConnectorManagerListener) */
        @Override
        public void removed(ClientConnectorController clientConnector)
        {
            NodePublicationManager.this.nodeStatusPublisher.removeClientConnector(clientConnector.getId());
        }
    }
}
