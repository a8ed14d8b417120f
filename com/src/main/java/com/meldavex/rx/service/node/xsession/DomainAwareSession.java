/*
 * Wraps one XSession and mirrors its state, tracing flag, client connectors, servers and
 * controlling server into fields guarded by one ReentrantLock, and publishes them to a repository.
 * The repository gets a session status bean, plus one status bean per client connector and one per
 * server. The XSession reports changes through MyXSessionListener; each handler updates the fields
 * under the lock and may queue a repository future, and the public operations then call
 * waitForRepositoryFutures so callers return after the puts. A separate session properties bean
 * carries the allowed users and the focus-grab flag; a subscriber feeds its changes back into
 * those fields, which drive the join and control checks and the removal of viewers no longer
 * allowed. Session status updates are skipped until initEndPoints has added that bean, since each
 * update first asks whether its publisher is published.
 */
package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxAclEntryElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.clients.BeanPublisher;
import com.meldavex.rx.identifiable.repository.clients.BeanSubscriber;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.identifiable.repository.clients.RepositoryTime;
import com.meldavex.rx.identifiable.status.ClientConnectorStatusBean;
import com.meldavex.rx.identifiable.status.HeadlessStatistics;
import com.meldavex.rx.identifiable.status.ServerMetrics;
import com.meldavex.rx.identifiable.status.ServerStatusBean;
import com.meldavex.rx.identifiable.status.SessionPropertiesBean;
import com.meldavex.rx.identifiable.status.SessionStatusBean;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.domain.PermissionDeniedError;
import com.meldavex.rx.service.domain.address.PeerDomainAddress;
import com.meldavex.rx.service.node.LocalComponentFactoryImpl;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorLocation;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.session.AbstractXServerEndPointListener;
import com.meldavex.rx.session.ClientConnectorEndPoint;
import com.meldavex.rx.session.ClientConnectorEndPointListener;
import com.meldavex.rx.session.ClientConnectorLocator;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.session.SessionUser;
import com.meldavex.rx.session.SimpleClientConnectorLocator;
import com.meldavex.rx.session.XServerEndPoint;
import com.meldavex.rx.session.XServerEndPointListener;
import com.meldavex.rx.session.XSession;
import com.meldavex.rx.session.XSessionListener;
import com.meldavex.rx.session.component.Component;
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;
import com.meldavex.rx.session.factory.SessionForwarderServerChannelFactory;
import com.meldavex.rx.session.factory.XServerFactory;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;

/**
 * Session component.
 */
public class DomainAwareSession extends DomainAwareComponent implements Component {

    private final SessionConfig            config;
    private final RepositoryClient         repository;
    private final SessionForwarderServerChannelFactory forwarderServerChannelFactory;
    private final XSession            session;
    /**
     * Kept so the nested publishers can name the session in their beans without going through the
     * XSession.
     */
    private final UUID                     sessionId;   // Copied from XSession.

    /**
     * Listeners registered here are notified from setState while this object's lock is held.
     */
    private final SessionListenerList      sessionListenerList = new SessionListenerList();

    /**
     * Passed to every bean publisher; the session status and properties getBean methods take it
     * while reading fields, and because it is reentrant, createSessionStatusAcl can lock it again
     * from inside those sections.
     */
    private final ReentrantLock lock = new ReentrantLock();

    // Session status variables.
    private final SessionStatusBeanPublisher    sessionStatusPublisher;
    /**
     * Last state reported by the XSession, starting at INITIAL; isSuspendedFor only reports true
     * while it is RUNNING.
     */
    private SessionState                        state;
    /**
     * Local milliseconds of the latest switch to STARTING, while lastStateChange holds those of
     * any switch; both stay 0 until set and are converted to repository time when the status bean
     * is built.
     */
    private long                                startTime;
    private long                                lastStateChange;
    private boolean                             tracing;
    private String                              traceLocation;
    /**
     * Ids in the order the XSession added them; the two maps below hold the listener registered on
     * each endpoint and the publisher of its status bean, all keyed by the same id and removed
     * together.
     */
    private final List<UUID>                    clientConnectorIds;
    private final Map<UUID, ClientConnectorEndPointListener> clientConnectorEndPointListeners;
    private final Map<UUID, ClientConnectorStatusBeanPublisher> clientConnectorStatusPublishers;
    /**
     * Server ids, listeners and status publishers are kept like the client connector ones;
     * serverStatusPublishers also supplies the owner used by the permission checks.
     */
    private final List<UUID>                    serverIds;
    private final Map<UUID, XServerEndPointListener> serverEndPointListeners;
    private final Map<UUID, ServerStatusBeanPublisher> serverStatusPublishers;
    /**
     * Id of the controlling server as last reported, or null when the XSession reports none.
     */
    private UUID                                inputServerId;
    @Nullable
    private PeerDomainAddress                   peerSharingAddress;

    /**
     * Publishes the properties bean under a random id made in the constructor;
     * sessionPropertiesConsumer watches the same id, and the status bean carries it so readers can
     * find the properties.
     */
    private final SessionPropertiesBeanPublisher sessionPropertiesPublisher;
    private final SessionPropertiesConsumer      sessionPropertiesConsumer;
    /**
     * Users, besides SYSTEM and the session user, who may join; replaced from the properties bean,
     * extended by share and cleared by unshare. Their ids also become read entries in every status
     * ACL.
     */
    private final List<DefinitionRefElement>     allowedUsers;
    /**
     * False until the properties bean says otherwise, so until then only servers owned by the
     * session user may take control.
     */
    private boolean                             focusGrabAllowed;

    public DomainAwareSession(SessionConfig config, OriginatingDefaults originatingDefaults, LocalComponentFactoryImpl localComponentFactory, RepositoryClient repository, ForwarderServerChannelFactory forwarderServerChannelFactory) {
        super(LogManager.getLogger());
        this.config = config;
        this.repository = repository;
        // Wraps the given factory with this node's location, the session definition id, the
        // instance id and the cipher suite; getForwarderServerChannelFactory hands out this
        // wrapper.
        this.forwarderServerChannelFactory = new SessionForwarderServerChannelFactory(
                forwarderServerChannelFactory,
                localComponentFactory.getNodeLocation(),
                config.getSessionDefinition().getId(),
                config.getSessionInstanceId(),
                config.getSessionDefinition().getCipherSuite());

        // Create a client connector factory for the local node.
        ClientConnectorFactory localClientConnectorFactory = ClientConnectorFactory.getInstance(localComponentFactory);

        // The locator is given only the local node's connector factory.
        ClientConnectorLocator locator = new SimpleClientConnectorLocator(localClientConnectorFactory);
        this.session = new XSession(config, originatingDefaults, localComponentFactory, locator);
        // Registered in the constructor, so events from init and start onwards reach the handlers
        // below.
        this.session.addListener(new MyXSessionListener());
        this.sessionId = this.session.getId();
        
        // Create session status publisher.
        state = SessionState.INITIAL;
        // The status bean id equals the session id; nothing is put to the repository until
        // initEndPoints calls add.
        sessionStatusPublisher = new SessionStatusBeanPublisher(repository, session.getId(), lock);
        sessionPropertiesPublisher = new SessionPropertiesBeanPublisher(repository, UUID.randomUUID(), lock);
        sessionPropertiesConsumer = new SessionPropertiesConsumer(repository, sessionPropertiesPublisher.getId());

        clientConnectorIds = new ArrayList<>();
        clientConnectorEndPointListeners = new HashMap<>();
        clientConnectorStatusPublishers = new HashMap<>();
        serverIds = new ArrayList<>();
        serverEndPointListeners = new HashMap<>();
        serverStatusPublishers = new HashMap<>();

        allowedUsers = new ArrayList<>();
    }

    public UUID getId() {
        return session.getId();
    }

    public SessionLocation getLocation() {
        return session.getLocation();
    }

    /**
     * True for a session of the given user and definition that no user's server views, as once its
     * last viewer was lost: only the node's own copy keeps it, and the owner's next start resumes it.
     */
    public boolean isSuspendedFor(UUID userId, UUID definitionId) {
        lock.lock();
        try {
            // Another owner or another definition never matches.
            if (!getOwner().getId().equals(userId) || !config.getSessionDefinition().getId().equals(definitionId)) {
                return false;
            }
            // Any server whose owner is not SYSTEM, including one with no recorded owner, means
            // someone still views it; with no servers at all the loop passes and only the state
            // decides.
            for (UUID serverId : serverIds) {
                if (!SessionUser.SYSTEM.equals(getServerOwner(serverId))) {
                    return false;
                }
            }
            return state == SessionState.RUNNING;
        } finally {
            lock.unlock();
        }
    }

    public SessionUser getOwner() {
        return session.getOwner();
    }

    @Nullable
    public SessionUser getServerOwner(UUID serverId) {
        return session.getServerOwner(serverId);
    }

    public SessionForwarderServerChannelFactory getForwarderServerChannelFactory() {
        return forwarderServerChannelFactory;
    }

    public void initCore() throws RXException {
        session.initCore();
    }

    /**
     * Starts the XSession's endpoints, then adds the session status and properties beans and
     * subscribes to property changes, blocking until both puts complete; from here on state
     * changes update the published status bean.
     */
    public void initEndPoints() throws RXException {
        session.initEndPoints();

        // Repository client puts here.
        repositoryFutures.add(sessionStatusPublisher.add());
        repositoryFutures.add(sessionPropertiesPublisher.add());
        sessionPropertiesConsumer.subscribe();

        waitForRepositoryFutures();
    }

    /**
     * Starts the XSession and waits for the status updates its state changes queued.
     */
    public void start() throws RXException {
        startImpl();
        waitForRepositoryFutures();
    }

    /**
     * Form without the wait, for callers that wait once at the end.
     */
    private void startImpl() throws RXException {
        session.start();
    }

    @Override
    public void shutdown() {
        shutdown(null);
    }

    /**
     * Shuts down the XSession with an optional reason; if it then reports SHUTDOWN, setState
     * queues removal of both beans.
     */
    public void shutdown(@Nullable RXMsg reason) {

        // Shutdown session and wait for endpoints and repository clients to stop.
        session.shutdown(reason);
        // Keeps waiting while futures remain; an RXException from the wait is logged at debug
        // level instead of thrown.
        while(!repositoryFutures.isEmpty()) {
            try {
                waitForRepositoryFutures();
            }
            catch(RXException e) {
                logger.debug("Caught exception waiting for repository future on session shutdown", e);
            }
        }
    }

    /**
     * Joins the user with an optional requested server id, optionally starts tracing, starts the
     * session and makes the joined server the controlling one, waiting once for all queued puts.
     * Returns the server id the XSession actually used.
     */
    public UUID joinStartXDMCP(@Nullable String traceFileName, UUID userID, String userName, @Nullable UUID serverID,
            XServerFactory serverFactory) throws RXException {
        UUID actualServerID = session.join(new SessionUser(userID, userName), serverFactory, serverID);

        // Tracing starts before the session does, and the trace location is stored in the status
        // fields first.
        if (traceFileName != null) {
            startTraceImpl(traceFileName);
        }

        startImpl();
        // Goes through the same focus-grab check as setControllingXServer, so with focus grab off
        // a joined server owned by someone other than the session user is refused.
        setControllingXServerImpl(actualServerID);

        // Wait for session status put to the repository;
        waitForRepositoryFutures();

        return actualServerID;
    }

    public UUID join(SessionUser user, XServerFactory factory) throws RXException {
        // Synchronizes the properties subscriber first so the check below runs against the latest
        // allowed users it has delivered.
        sessionPropertiesConsumer.synchronize();

        lock.lock();
        try {
            // SYSTEM, the session user and the allowed users pass; anyone else gets
            // PermissionDeniedError and nothing is joined.
            if (!isAllowedUser(user.getId())) {
                throw new RXException(new PermissionDeniedError());
            }
        } finally {
            lock.unlock();
        }

        // The lock is not held here; the server created by the join is reported back through
        // addServer, which takes it.
        UUID serverId = session.join(user, factory, null);

        // Wait for session status put to the repository;
        waitForRepositoryFutures();

        return serverId;
    }

    /**
     * The XSession removes the server, removeServer drops its status bean, and this waits for
     * those puts.
     */
    public void leave(UUID serverId) throws RXException {
        session.leave(serverId);

        // Wait for session status put to the repository;
        waitForRepositoryFutures();
    }

    public void reset() throws RXException {
        session.reset();

        // Wait for session status put to the repository;
        waitForRepositoryFutures();
    }

    /**
     * Public form of setControllingXServerImpl that also waits for the resulting status updates.
     */
    public void setControllingXServer(UUID serverId) throws RXException {
        setControllingXServerImpl(serverId);

        // Wait for session status put to the repository;
        waitForRepositoryFutures();
    }

    private void setControllingXServerImpl(UUID serverId) throws RXException {
        // Check for permission
        sessionPropertiesConsumer.synchronize();
        lock.lock();
        try {
            // With focus grab off, a known server must belong to the session user: for session
            // user A, A's server passes and guest B's server is refused. An id with no status
            // publisher is not checked here and goes straight to the XSession.
            if (!focusGrabAllowed) {
                ServerStatusBeanPublisher server = serverStatusPublishers.get(serverId);
                if (server != null && !server.getOwnerId().equals(config.getUserId())) {
                    logger.debug("Rejecting request by non-owner to take control of session");
                    throw new RXException(new PermissionDeniedError());
                }
            }
        } finally {
            lock.unlock();
        }
        // Called after the lock is released; inputServerChanged later records the new controller.
        session.setControllingServer(serverId);
    }

    public ClientConnectorLocation getClientConnectorLocation(String host) throws RXException {
        return session.getClientConnectorLocation(host);
    }

    public ClientConnectorLocation getClientConnectorLocation(ClientConnectorFactory factory) throws RXException {
        return session.getClientConnectorLocation(factory);
    }

    public void addSessionListener(SessionListener listener) {
        sessionListenerList.add(listener);
    }

    public void removeSessionListener(SessionListener listener) {
        sessionListenerList.remove(listener);
    }

    /**
     * Shared means a peer sharing address is set.
     */
    public boolean isShared() {
        lock.lock();
        try {
            return peerSharingAddress != null;
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    public PeerDomainAddress getPeerSharingAddress() {
        lock.lock();
        try {
            return peerSharingAddress;
        } finally {
            lock.unlock();
        }
    }

    public void share(PeerDomainAddress address) throws RXException {
        lock.lock();
        try {
            // Overwrites any earlier address; the guest id is added to allowedUsers, and
            // setAllowedUsers re-adds it whenever properties change, so the guest keeps access
            // while shared.
            peerSharingAddress = address;

            // Allow the guest to view / control the session as the current user.
            allowedUsers.add(new DefinitionRefElement(address.getGuestId(), "guest"));

            // Wait for session status put to the repository.
            repositoryFutures.add(sessionStatusPublisher.update());
        } finally {
            lock.unlock();
        }

        waitForRepositoryFutures();
    }

    @Nullable
    public PeerDomainAddress unshare() throws RXException {
        PeerDomainAddress address = null;
        lock.lock();
        try {
            // Returns the previous address, or null if the session was not shared.
            address = peerSharingAddress;
            peerSharingAddress = null;

            // Disallow viewers.
            allowedUsers.clear();

            // Wait for session status put to the repository.
            repositoryFutures.add(sessionStatusPublisher.update());
        } finally {
            lock.unlock();
        }

        // Disconnect viewers that are no longer allowed.
        disconnectDisallowedViewers();
        waitForRepositoryFutures();
        return address;
    }

    public void startXDMCP() throws RXException {
        session.startXDMCP();
    }

    /**
     * Records the trace file in the status fields, starts the XSession trace, then waits;
     * tracingChanged reports the resulting flag.
     */
    public void startTrace(String traceFileName) throws RXException {
        startTraceImpl(traceFileName);
        waitForRepositoryFutures();
    }

    private void startTraceImpl(String traceFileName) throws RXException {
        setTraceLocation(traceFileName);
        session.startTrace(traceFileName);
    }

    /**
     * The XSession reports the cleared flag through tracingChanged; this waits for the resulting
     * put.
     */
    public void stopTrace() throws RXException {
        session.stopTrace();
        waitForRepositoryFutures();
    }

    public void logState() throws RXException {
        session.logState();
    }

    /**
     * Forwards each XSession event to the matching handler of the outer class, which updates the
     * fields under the lock and queues repository work; a null input server becomes a null
     * controlling id.
     */
    private class MyXSessionListener implements XSessionListener {

        @Override
        public void stateChanged(SessionState state) {
            setState(state);
        }

        @Override
        public void tracingChanged(boolean tracing) {
            setTracing(tracing);
        }

        @Override
        public void clientConnectorAdded(ClientConnectorEndPoint clientConnector) {
            addClientConnector(clientConnector);
        }

        @Override
        public void clientConnectorRemoved(ClientConnectorEndPoint clientConnector) {
            removeClientConnector(clientConnector);
        }

        @Override
        public void serverAdded(XServerEndPoint server) {
            addServer(server);
        }

        @Override
        public void serverRemoved(XServerEndPoint server) {
            removeServer(server);
        }

        @Override
        public void inputServerChanged(XServerEndPoint server) {
            setInputServer(server != null ? server.getId() : null);
        }
    }

    private void setState(SessionState state) {
        lock.lock();
        try {

            // Update session information.
            this.state = state;
            // Every state change stamps lastStateChange; only STARTING resets startTime, so
            // startTime marks the latest start.
            lastStateChange = System.currentTimeMillis();
            if(state == SessionState.STARTING) {
                startTime = System.currentTimeMillis();
            }

            // Fire event
            sessionListenerList.fireStateChanged(state);

            // Update session status bean in the repository.
            if(this.state != SessionState.SHUTDOWN) {
                if(sessionStatusPublisher.isPublished()) {
                    repositoryFutures.add(sessionStatusPublisher.update());
                }
            }
            else {
                if(sessionStatusPublisher.isPublished()) {
                    repositoryFutures.add(sessionStatusPublisher.remove());
                }
                if(sessionPropertiesPublisher.isPublished()) {
                    repositoryFutures.add(sessionPropertiesPublisher.remove());
                }
                sessionPropertiesConsumer.unsubscribe();
            }
        }
        finally {
            lock.unlock();
        }
    }

    private void setTracing(boolean tracing) {
        lock.lock();
        try {
            // Mirrors the XSession's tracing flag; the repository update is skipped until the
            // status bean is published.
            this.tracing = tracing;
            if(sessionStatusPublisher.isPublished()) {
                repositoryFutures.add(sessionStatusPublisher.update());
            }
        }
        finally {
            lock.unlock();
        }
    }

    private void setTraceLocation(String traceLocation) {
        lock.lock();
        try {
            // Stored even before the bean is published, so the first add reads it from this field.
            this.traceLocation = traceLocation;
            if(sessionStatusPublisher.isPublished()) {
                repositoryFutures.add(sessionStatusPublisher.update());
            }
        }
        finally {
            lock.unlock();
        }
    }

    private void addClientConnector(ClientConnectorEndPoint clientConnector) {
        lock.lock();
        try {

            UUID id = clientConnector.getId();
            // Each connector gets its own status publisher sharing this lock, and a listener that
            // feeds compression, client count and display address changes into it.
            ClientConnectorStatusBeanPublisher publisher = new ClientConnectorStatusBeanPublisher(repository, id, lock, clientConnector);
            ClientConnectorEndPointListener listener = new MyClientConnectorEndPointListener(publisher);
            clientConnector.addListener(listener);
            clientConnectorEndPointListeners.put(id, listener);

            // Wait for client connector status put to the repository.
            repositoryFutures.add(publisher.add());

            // The id is recorded before the session status update below, so that update lists the
            // new connector.
            clientConnectorIds.add(id);
            clientConnectorStatusPublishers.put(id, publisher);

            // Update session status bean in the repository.
            if(sessionStatusPublisher.isPublished()) {
                repositoryFutures.add(sessionStatusPublisher.update());
            }
        }
        finally {
            lock.unlock();
        }
    }

    private void removeClientConnector(ClientConnectorEndPoint clientConnector) {
        lock.lock();
        try {

            UUID id = clientConnector.getId();
            clientConnectorIds.remove(id);

            // Removal uses the stored listener instance; a connector never added leaves both
            // lookups null.
            ClientConnectorEndPointListener listener = clientConnectorEndPointListeners.remove(id);
            if (listener != null) {
                clientConnector.removeListener(listener);
            }

            // Delete the client connector status bean from the repository.
            ClientConnectorStatusBeanPublisher publisher = clientConnectorStatusPublishers.remove(id);
            // A missing publisher is only logged; the session status is updated either way.
            if (publisher != null) {
                repositoryFutures.add(publisher.remove());
            } else {
                logger.warn("ClientConnector status publisher not found!");
            }

            // Update session status bean in the repository.
            if(sessionStatusPublisher.isPublished()) {
                repositoryFutures.add(sessionStatusPublisher.update());
            }
        }
        finally {
            lock.unlock();
        }
    }

    private void addServer(XServerEndPoint server) {
        lock.lock();
        try {

            UUID id = server.getId();
            // Same steps as addClientConnector; the publisher snapshots the server's owner,
            // compression, metrics and headless statistics at creation.
            ServerStatusBeanPublisher publisher = new ServerStatusBeanPublisher(repository, server.getId(), lock, server);
            XServerEndPointListener listener = new MyXServerEndPointListener(publisher);
            server.addListener(listener);
            serverEndPointListeners.put(id, listener);

            // Wait for server status put to the repository.
            repositoryFutures.add(publisher.add());

            serverIds.add(id);
            serverStatusPublishers.put(id, publisher);

            // Update session status bean in the repository.
            if(sessionStatusPublisher.isPublished()) {
                repositoryFutures.add(sessionStatusPublisher.update());
            }
        }
        finally {
            lock.unlock();
        }
    }

    private void removeServer(XServerEndPoint server) {
        lock.lock();
        try {

            UUID id = server.getId();

            serverIds.remove(id);

            XServerEndPointListener listener = serverEndPointListeners.remove(id);
            if(listener != null) {
                server.removeListener(listener);
            }

            // Delete the server status bean from the repository.
            ServerStatusBeanPublisher publisher = serverStatusPublishers.remove(id);
            // Unlike removeClientConnector, the session status update is only queued when the
            // server had a publisher.
            if (publisher != null) {
                repositoryFutures.add(publisher.remove());

                // Update session status bean in the repository.
                if (sessionStatusPublisher.isPublished()) {
                    repositoryFutures.add(sessionStatusPublisher.update());
                }
            } else {
                logger.warn("Server status publisher not found!");
            }
        }
        finally {
            lock.unlock();
        }
    }

    private void setInputServer(UUID inputServerId) {
        lock.lock();
        try {
            // Null clears the controlling server id in the status bean.
            this.inputServerId = inputServerId;
            if(sessionStatusPublisher.isPublished()) {
                repositoryFutures.add(sessionStatusPublisher.update());
            }
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Builds the session status bean from the outer fields each time the base publisher asks for
     * it, for add, update and remove alike.
     */
    private class SessionStatusBeanPublisher extends BeanPublisher {

        SessionStatusBeanPublisher(RepositoryClient repository, UUID id, Lock lock) {
            super(repository, id, lock);
        }

        @Override
        protected Identifiable getBean(int version, RepositoryTime repositoryTime) {
            // Values from the configuration and the XSession are read without the lock; the
            // mutable fields below are read under it so one bean reflects one moment.
            SessionLocation location = session.getSessionLocation();
            SessionStatusBean statusBean = new SessionStatusBean();
            statusBean.setId(id);
            statusBean.setLocation(location);
            statusBean.setUser(new DefinitionRefElement(config.getUserId(), config.getUserName()));
            statusBean.setNode(new DefinitionRefElement(location.getNodeLocation().getLocationId(), location.toString()));
            statusBean.setSessionDefinition(config.getSessionDefinition());

            lock.lock();
            try {

                statusBean.setAcl(createSessionStatusAcl());

                statusBean.setPeerSharingAddress(peerSharingAddress);
                statusBean.setState(state);
                // Start and change times are local milliseconds, converted to the repository clock
                // here.
                statusBean.setLastStateChange(repositoryTime.convertLocalTimeToRepositoryTime(lastStateChange));
                statusBean.setStartTime(repositoryTime.convertLocalTimeToRepositoryTime(startTime));
                statusBean.getClientConnectorIds().addAll(clientConnectorIds);
                statusBean.getServerIds().addAll(serverIds);
                statusBean.setControllingServerId(inputServerId);
                statusBean.setTracing(tracing);
                statusBean.setTraceLocation(traceLocation);
                statusBean.setPropertiesId(sessionPropertiesPublisher.getId());
                // Only the ids of allowed users go into the status bean; their names stay in the
                // properties bean.
                for(DefinitionRefElement ref : allowedUsers) {
                    statusBean.getAllowedUserIds().add(ref.getId());
                }
                statusBean.setFocusGrabAllowed(focusGrabAllowed);
            }
            finally {
                lock.unlock();
            }
            return statusBean;
        }
    }
    
    /**
     * Holds the connector's compression flag, client count and display addresses, changed only
     * through the setters below, and builds its status bean from them. Compression is read from
     * the connector at creation; client count starts at 0 and addresses empty until the listener
     * reports them.
     */
    private class ClientConnectorStatusBeanPublisher extends BeanPublisher<ClientConnectorStatusBean> {

        private final ClientConnectorEndPoint clientConnector;
        private boolean compressionEnabled;
        private int clientCount;
        private List<DisplayAddress> addresses = Collections.emptyList();

        ClientConnectorStatusBeanPublisher(RepositoryClient repository, UUID id, Lock lock, ClientConnectorEndPoint clientConnector) {
            super(repository, id, lock);
            this.clientConnector = clientConnector;
            compressionEnabled = clientConnector.isCompressionEnabled();
        }

        @Override
        protected ClientConnectorStatusBean getBean(int version, RepositoryTime repositoryTime) {

            ClientConnectorLocation location = clientConnector.getClientConnectorLocation();

            ClientConnectorStatusBean status = new ClientConnectorStatusBean();
            status.setId(id);
            // Uses the session status ACL, so allowed users can read connector status too.
            status.setAcl(createSessionStatusAcl());
            status.setLocation(location);
            status.setUser(new DefinitionRefElement(config.getUserId(), config.getUserName()));
            status.setNode(new DefinitionRefElement(location.getNodeLocation().getLocationId(), location.getNodeLocation().toString()));
            status.setSession(new DefinitionRefElement(sessionId, config.getSessionDefinition().getName()));
            status.setCompressionEnabled(compressionEnabled);
            status.setClientCount(clientCount);
            status.getDisplayAddresses().addAll(addresses);

            return status;
        }

        private void setCompressionEnabled(final boolean pCompressionEnabled) {
            // isNewValue reports whether the value differs and setNewValue stores it; setBeanValue
            // decides when to call them.
            setBeanValue(new IBeanValueUpdater() {

                @Override
                public boolean isNewValue() {
                    return compressionEnabled != pCompressionEnabled;
                }

                @Override
                public void setNewValue() {
                    compressionEnabled = pCompressionEnabled;
                }
            });
        }

        private void setClientCount(final int pClientCount) {
            setBeanValue(new IBeanValueUpdater() {

                @Override
                public boolean isNewValue() {
                    return clientCount != pClientCount;
                }

                @Override
                public void setNewValue() {
                    clientCount = pClientCount;
                }
            });
        }

        private void setDisplayAddresses(final List<DisplayAddress> pAddresses) {
            // Only this setter keeps the returned future in repositoryFutures; the other setters
            // discard theirs.
            Future<Void> future = setBeanValue(new IBeanValueUpdater() {

                @Override
                public boolean isNewValue() {
                    return !AbstractBean.equals(addresses, pAddresses);
                }

                @Override
                public void setNewValue() {
                    // Copies the list, so later changes to the caller's list do not reach this
                    // publisher's state.
                    addresses = new ArrayList<>(pAddresses);
                }
            });
            repositoryFutures.add(future);
        }
    }

    /**
     * Static, so it holds only the publisher it forwards connector changes to; removal relies on
     * the instance stored in clientConnectorEndPointListeners.
     */
    private static class MyClientConnectorEndPointListener implements ClientConnectorEndPointListener {

        private final ClientConnectorStatusBeanPublisher publisher;

        private MyClientConnectorEndPointListener(ClientConnectorStatusBeanPublisher publisher) {
            this.publisher = publisher;
        }

        @Override
        public void compressionChanged(boolean enabled) {
            publisher.setCompressionEnabled(enabled);
        }

        @Override
        public void clientCountChanged(int clientCount) {
            publisher.setClientCount(clientCount);
        }

        @Override
        public void displayAddressesChanged(List<DisplayAddress> addresses) {
            publisher.setDisplayAddresses(addresses);
        }
    }

    /**
     * Keeps the server's owner, compression flag, metrics and headless statistics, seeded from the
     * server at creation and changed through the setters, and builds its status bean from them.
     */
    private class ServerStatusBeanPublisher extends BeanPublisher {

        private final XServerEndPoint server;

        private SessionUser owner;
        private boolean compressionEnabled;
        private ServerMetrics metrics;
        private HeadlessStatistics headlessStats;

        ServerStatusBeanPublisher(RepositoryClient repository, UUID id, Lock lock, XServerEndPoint server) {
            super(repository, id, lock);
            this.server = server;
            owner = server.getOwner();
            compressionEnabled = server.isCompressionEnabled();
            metrics = server.getMetrics();
            headlessStats = server.getHeadlessStatistics();
        }

        /**
         * Used by setControllingXServerImpl and disconnectDisallowedViewers; it reflects the owner
         * last passed to setOwner.
         */
        public UUID getOwnerId() {
            return owner.getId();
        }

        private void setOwner(final SessionUser pOwner) {
            setBeanValue(new IBeanValueUpdater() {

                @Override
                public boolean isNewValue() {
                    return !AbstractBean.equals(owner, pOwner);
                }

                @Override
                public void setNewValue() {
                    owner = pOwner;
                }
            });
        }

        private void setCompressionEnabled(final boolean pCompressionEnabled) {
            setBeanValue(new IBeanValueUpdater() {

                @Override
                public boolean isNewValue() {
                    return compressionEnabled != pCompressionEnabled;
                }

                @Override
                public void setNewValue() {
                    compressionEnabled = pCompressionEnabled;
                }
            });
        }

        private void setMetrics(final ServerMetrics pMetrics) {
            setBeanValue(new IBeanValueUpdater() {

                @Override
                public boolean isNewValue() {
                    return !AbstractBean.equals(metrics, pMetrics);
                }

                @Override
                public void setNewValue() {
                    metrics = pMetrics;
                }
            });
        }

        private void setHeadlessStats(final HeadlessStatistics pHeadlessStats) {
            setBeanValue(new IBeanValueUpdater() {

                @Override
                public boolean isNewValue() {
                    return !AbstractBean.equals(headlessStats, pHeadlessStats);
                }

                @Override
                public void setNewValue() {
                    headlessStats = pHeadlessStats;
                }
            });
        }

        @Override
        protected Identifiable getBean(int version, RepositoryTime repositoryTime) {
            NodeLocation serverLocation = server.getLocation();
            ServerStatusBean statusBean = new ServerStatusBean();
            statusBean.setId(id);
            statusBean.setAcl(createSessionStatusAcl());
            statusBean.setLocation(serverLocation);
            // The bean's user is the server's owner, not the session user as in the other beans.
            statusBean.setUser(new DefinitionRefElement(owner.getId(), owner.getName()));
            statusBean.setNode(new DefinitionRefElement(serverLocation.getLocationId(), serverLocation.toString()));
            statusBean.setSession(new DefinitionRefElement(sessionId, config.getSessionDefinition().getName()));
            statusBean.setCompressionEnabled(compressionEnabled);
            statusBean.setMetrics(metrics);
            statusBean.setHeadlessStats(headlessStats);

            return statusBean;
        }
    }

    /**
     * Static, so it holds only the publisher it forwards owner, compression, metrics and headless
     * statistics changes to.
     */
    private static class MyXServerEndPointListener extends AbstractXServerEndPointListener {

        private final ServerStatusBeanPublisher publisher;

        private MyXServerEndPointListener(ServerStatusBeanPublisher publisher) {
            this.publisher = publisher;
        }

        @Override
        public void ownerChanged(SessionUser owner) {
            publisher.setOwner(owner);
        }

        @Override
        public void compressionChanged(boolean enabled) {
            publisher.setCompressionEnabled(enabled);
        }

        @Override
        public void metricsChanged(ServerMetrics metrics) {
            publisher.setMetrics(metrics);
        }

        @Override
        public void headlessStatsChanged(HeadlessStatistics headlessStats) {
            publisher.setHeadlessStats(headlessStats);
        }
    }

    /**
     * Builds an ACL from the publisher principal with one entry for the session user, whose write
     * flag is writableByOwner; the entries callers add pass false for that flag.
     */
    private RxAclElement createAcl(boolean writableByOwner) {
        RxAclElement acl = RxAclElement.create(config.getPublisherPrincipal());
        acl.getEntries().add(new RxAclEntryElement(config.getUserPrincipal(), true, writableByOwner));
        return acl;
    }

    private RxAclElement createSessionStatusAcl() {
        RxAclElement acl = createAcl(false);
        // Status beans add the admin group and each allowed user with write false; with one guest
        // allowed, the ACL has three entries: session user, admin group, guest.
        acl.getEntries().add(new RxAclEntryElement(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL, true, false));

        // The session status getBean already holds the lock when it calls this, which the
        // reentrant lock permits.
        lock.lock();
        try {
            // Readable by allowed users.
            for (DefinitionRefElement allowedUser : allowedUsers) {
                acl.getEntries().add(new RxAclEntryElement(new RxUserPrincipal(allowedUser.getId()), true, false));
            }
        }
        finally {
            lock.unlock();
        }
        return acl;
    }

    /**
     * The properties ACL lets the session user write and everyone read, so any user can see the
     * allowed list.
     */
    private RxAclElement createSessionPropertiesAcl() {
        RxAclElement acl = createAcl(true);
        acl.getEntries().add(RxAclEntryElement.createEveryoneGroupR());
        return acl;
    }

    private class SessionPropertiesBeanPublisher extends BeanPublisher {

        SessionPropertiesBeanPublisher(RepositoryClient repository, UUID id, Lock lock) {
            super(repository, id, lock);
        }

        @Override
        protected Identifiable getBean(int version, RepositoryTime repositoryTime) {

            SessionPropertiesBean bean = new SessionPropertiesBean();

            // Read under the lock so the ACL, flag and user list come from one moment.
            lock.lock();
            try {
                bean.setId(id);
                bean.setAcl(createSessionPropertiesAcl());

                bean.setFocusGrabAllowed(focusGrabAllowed);
                // Full entries are copied, names included, along with the guest while shared.
                bean.getAllowedUsers().addAll(allowedUsers);
            }
            finally {
                lock.unlock();
            }
            return bean;
        }
    }

    /**
     * Watches the properties bean under the id its publisher uses; only changes are acted on,
     * while additions and removals are ignored.
     */
    private class SessionPropertiesConsumer extends BeanSubscriber<SessionPropertiesBean> {

        SessionPropertiesConsumer(RepositoryClient repository, UUID id) {
            super(repository, SessionPropertiesBean.class, id);
        }

        @Override
        protected void objectAdded(SessionPropertiesBean object) {
        }

        @Override
        protected void objectChanged(SessionPropertiesBean object) {
            // Allowed users are applied before the focus-grab flag, so setAllowedUsers may make
            // servers leave before the flag changes.
            setAllowedUsers(object.getAllowedUsers());
            setFocusGrabAllowed(object.isFocusGrabAllowed());
        }

        @Override
        protected void objectRemoved(SessionPropertiesBean object) {
        }
    }

    private void setFocusGrabAllowed(boolean allowed) {
        lock.lock();
        try {
            // Only a real change is logged and stored; no bean is republished here, so the status
            // bean picks up the flag on its next update.
            if(this.focusGrabAllowed != allowed) {
                logger.debug("Setting focus grab allowed: {} -> {}", this.focusGrabAllowed, allowed);
                this.focusGrabAllowed = allowed;
            }
        }
        finally {
            lock.unlock();
        }
    }

    private void setAllowedUsers(List<DefinitionRefElement> userReferences) {
        lock.lock();
        try {
            // Replaces the list rather than merging, then re-adds the sharing guest so sharing
            // survives a properties change that omits it.
            allowedUsers.clear();
            allowedUsers.addAll(userReferences);

            if(peerSharingAddress != null) {
                allowedUsers.add(new DefinitionRefElement(peerSharingAddress.getGuestId(), PeerDomainAddress.GUEST_USER_NAME));
            }

            // Every published status bean is republished, because each one's ACL lists the allowed
            // users.
            if (sessionStatusPublisher.isPublished()) {
                repositoryFutures.add(sessionStatusPublisher.update());
            }
            for(ClientConnectorStatusBeanPublisher publisher : clientConnectorStatusPublishers.values()) {
                if(publisher.isPublished()) {
                    repositoryFutures.add(publisher.update());
                }
            }
            for(ServerStatusBeanPublisher publisher : serverStatusPublishers.values()) {
                if(publisher.isPublished()) {
                    repositoryFutures.add(publisher.update());
                }
            }
        }
        finally {
            lock.unlock();
        }
        // Runs after the lock is released.
        disconnectDisallowedViewers();
    }

    private void disconnectDisallowedViewers() {
        // Collects ids under the lock and calls leave outside it; a failed leave is logged and the
        // remaining servers are still processed.
        List<UUID> serverIdsToLeave = new ArrayList<>();
        lock.lock();
        try {
            for(ServerStatusBeanPublisher server : serverStatusPublishers.values()) {
                // Owners pass if they are SYSTEM, the session user or an allowed user.
                if(!isAllowedUser(server.getOwnerId())) {
                    serverIdsToLeave.add(server.getId());
                }
            }
        }
        finally {
            lock.unlock();
        }
        for(UUID serverId : serverIdsToLeave) {
            try {
                logger.info("Removing server that is no longer allowed");
                session.leave(serverId);
            }
            catch(RXException e) {
                logger.warn("Failed to remove server that is no longer allowed", e);
            }
        }
    }

    private boolean isAllowedUser(UUID userId) {
        lock.lock();
        try {
            // With session user A and allowed list [B], SYSTEM, A and B pass and C is refused; an
            // empty list leaves only SYSTEM and A.
            if(userId.equals(SessionUser.SYSTEM.getId())) {
                return true;
            }
            if(userId.equals(config.getUserId())) {
                return true;
            }
            for(DefinitionRefElement userRef : this.allowedUsers) {
                if(userRef.getId().equals(userId)) {
                    return true;
                }
            }
            return false;
        }
        finally {
            lock.unlock();
        }
    }
}
