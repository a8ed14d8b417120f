/*
 * Shared core for workers that start an X client inside a running session. It holds the session
 * location, the client definition and the connection settings, and the final
 * executeClientStarter(int, ClientStarterConfig) does the remote work. That method connects to the
 * session's node and looks up the session. It asks the session which client connector serves the
 * config's host and connects to that connector. It then creates a client starter, publishes a
 * proxy for it on the foreground executor, forwards the proxy's progress messages, and executes
 * it. canceled reads the proxy from a background thread to kill the starter.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.bind.model.queue.QueueListener;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.session.NotRunningError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.authentication.NodeForUser;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUser;
import com.meldavex.rx.service.node.xconnector.ClientConnectorLocation;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterConfig;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterForUser;
import com.meldavex.rx.service.node.xsession.SessionForUser;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.client.ClientStarterProxy;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.session.SessionWorker;
import com.meldavex.rx.xmanager.model.session.XClientTask;

import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class StartClientWorker extends SessionWorker implements XClientTask {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Fired from the foreground executor with an old value of null once a proxy has been created.
     */
    @SkipPropertyCheck(checkField = true, checkGetter = false)
    public static final Property<StartClientWorker, ClientStarterProxy> CLIENT_STARTER_PROXY = Property.get(StartClientWorker.class, ClientStarterProxy.class, "clientStarterProxy");

    /**
     * May be null, in which case connectToSessionNode reports NotRunningError instead of
     * connecting.
     */
    protected final SessionLocation sessionLocation;
    protected final int defaultScreenNumber;
    protected final UserPrompter prompter;
    protected final NodeForUserFactory nodeFactory;
    protected final XClientElement clientDefinition;
    protected final UUID clientInstanceId;
    protected final HostTypeElement hostType;
    protected final String charset;//remote WM charset
    protected final boolean userAuth;
    /**
     * Written on the worker thread in executeClientStarter and read by the cancel task on a
     * background thread. It is volatile so that task sees the latest proxy. It is not reset after
     * dispose.
     */
    private volatile ClientStarterProxy clientStarterProxy;

    protected StartClientWorker(String sessionName, boolean widgetSession, AWTBeanEditor awtBeanEditor, UUID definitionSessionId, UUID instanceSessionId, SessionLocation sessionLocation,
                               int defaultScreenNumber, UserPrompter userPrompter, NodeForUserFactory nodeFactory, XClientElement xClientDefinition, UUID xClientInstanceId,
                               HostTypeElement rmlHostType, String remoteWMCharset, boolean userAuth) {
        super(sessionName, widgetSession, awtBeanEditor, definitionSessionId, instanceSessionId);
        this.sessionLocation = sessionLocation;
        this.defaultScreenNumber = defaultScreenNumber;
        this.prompter = userPrompter;
        this.nodeFactory = nodeFactory;
        this.clientDefinition = xClientDefinition;
        this.clientInstanceId = xClientInstanceId;
        this.hostType = rmlHostType;
        this.charset = remoteWMCharset;
        this.userAuth = userAuth;
    }

    @Override
    public UUID getClientDefinitionId() {
        return clientDefinition.getId();
    }

    @Override
    public UUID getClientInstanceId() {
        return clientInstanceId;
    }

    protected String getRemoteWMCharset() {
        return charset;
    }

    /**
     * Each lookup depends on the one before it: the session comes from the session node, the
     * connector location from the session, and the connector from its own node. The method is
     * final, so subclasses cannot reorder these steps.
     */
    protected final void executeClientStarter(int screenNumber, ClientStarterConfig config) throws RXException, InterruptedException {
        NodeForUser sessionNode = null;
        SessionForUser session = null;
        NodeForUser clientConnectorNode = null;
        ClientConnectorForUser clientConnector = null;
        try {
            sessionNode = connectToSessionNode();
            session = connectToSession(sessionNode, sessionLocation.getSessionId());

            ClientConnectorLocation clientConnectorLocation = getClientConnectorLocation(session, config);
            clientConnectorNode = connectToClientConnectorNode(clientConnectorLocation);
            clientConnector = connectToClientConnector(clientConnectorNode, clientConnectorLocation.getClientConnectorId());

            ClientStarterForUser clientStarter = clientConnector.create(config, screenNumber);
            // The proxy is stored in the field before the property change is queued, and the
            // runnable reads the field when it runs.
            clientStarterProxy = ClientStarterProxy.create(getForegroundExecutor(), config.getConnectionType(), clientStarter);
            getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable() {
                @Override
                protected void run() {
                    firePropertyChange(CLIENT_STARTER_PROXY, null, clientStarterProxy);
                }
            });

            ObservableQueue<RXMsg> starterMessages = clientStarterProxy.getProgressMessages();
            // Only added messages are copied into this worker's progress messages; replacements
            // and removals are ignored.
            starterMessages.addQueueListener(new QueueListener<RXMsg>() {
                @Override
                public void added(RXMsg elementAdded) {
                    addProgressMessage(elementAdded);
                }

                @Override
                public void replaced(List<RXMsg> elementsAdded, List<RXMsg> elementsRemoved) {
                }

                @Override
                public void removed(RXMsg elementRemoved) {
                }
            });

            // The listener is attached before execution starts, so progress reported during
            // execution reaches this worker.
            executeClientStarter(clientStarter);
        } catch (InvocationException e) {
            // Remote failures from any step in the try are converted into RXException, always
            // using the session node as context.
            throw RXException.create(e, sessionNode);
        } finally {
            // Whenever a proxy was created, it is disposed here on both success and failure.
            if (clientStarterProxy != null) {
                clientStarterProxy.dispose();
            }

            // Released in reverse order of acquisition. A handle that was never obtained because
            // an earlier step failed is still null when passed here.
            InvocationCloser.release(clientConnector);
            InvocationCloser.release(clientConnectorNode);
            InvocationCloser.release(session);
            InvocationCloser.release(sessionNode);
        }
    }

    /**
     * Without a session location there is nothing to connect to, so the session is treated as not
     * running.
     */
    protected NodeForUser connectToSessionNode() throws RXException {
        if (sessionLocation == null) {
            throw new RXException(new NotRunningError());
        }
        return nodeFactory.connect(sessionLocation.getNodeLocation());
    }

    /**
     * A null session from the node means that id is not running there, which is reported as
     * NotRunningError.
     */
    protected SessionForUser connectToSession(NodeForUser sessionNode, UUID sessionId) throws RXException {
        try {
            SessionForUser session = sessionNode.getSession(sessionId);
            if (session == null) {
                throw new RXException(new NotRunningError());
            }
            return session;
        } catch (InvocationException e) {
            throw RXException.create(e, sessionNode);
        }
    }

    protected ClientConnectorLocation getClientConnectorLocation(SessionForUser session, ClientStarterConfig config) throws RXException {
        try {
            // The session picks the connector from the config's host, so different hosts may reach
            // different connector nodes.
            return session.getClientConnectorLocation(config.getHost());
        } catch (InvocationException e) {
            throw RXException.create(e, session);
        }
    }

    protected NodeForUser connectToClientConnectorNode(ClientConnectorLocation clientConnectorLocation) throws RXException {
        return nodeFactory.connect(clientConnectorLocation.getNodeLocation());
    }

    /**
     * Static because it uses no worker state. A null connector is reported as NotRunningError,
     * like a missing session.
     */
    protected static ClientConnectorForUser connectToClientConnector(NodeForUser clientConnectorNode, UUID clientConnectorId) throws RXException {
        try {
            ClientConnectorForUser clientConnector = clientConnectorNode.getClientConnector(clientConnectorId);
            if (clientConnector == null) {
                throw new RXException(new NotRunningError());
            }
            return clientConnector;
        } catch (InvocationException e) {
            throw RXException.create(e, clientConnectorNode);
        }
    }

    /**
     * Executes the client starter. Can be overridden if additional client starter code is needed.
     */
    protected void executeClientStarter(ClientStarterForUser clientStarter) throws InvocationException,
            RXException, InterruptedException {
        // Passes null to execute. Overrides can add work around this call while the connections
        // opened by the caller stay held.
        clientStarter.execute(null);
    }

    /**
     * Attempts to kill the client starter if this task has been canceled.
     */
    @Override
    protected synchronized void canceled() {
        // The superclass cancel logic runs first, and only then is the kill handed off.
        super.canceled();
        // The kill request runs on a background thread so the caller is not blocked.
        getBackgroundExecutor().execute(new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so the null check and the kill use the same proxy. If
                // cancel arrives before any proxy exists, nothing is killed.
                ClientStarterProxy proxy = clientStarterProxy;
                if (proxy != null) {
                    try {
                        proxy.getClientStarter().kill();
                    } catch (InvocationException e) {
                        if (logger.isDebugEnabled()) {
                            LogUtil.debug(logger, "Caught InvocationException attempting to cancel client starter: ", Level.TRACE, e);
                        }
                    }
                }
            }
        }));
    }

    /**
     * Null until executeClientStarter creates a starter; afterwards it keeps the last proxy even
     * once disposed.
     */
    public ClientStarterProxy getClientStarterProxy() {
        return clientStarterProxy;
    }
}
