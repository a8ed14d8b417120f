/*
 * Keeps the registry of sessions running on this node, keyed by session id, and tells registered
 * listeners as sessions join and leave. Sessions are built and registered through create, which
 * only accepts them while the manager is running. A per-session listener drops each session from
 * the map once it reports SHUTDOWN. The map and the listener list share this object's monitor, so
 * lookups, registration and listener changes are serialized, and on manager shutdown each session
 * present at that moment is shut down with a host-node shutdown error.
 */
package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.HostNodeShutdownError;
import com.meldavex.rx.service.node.LocalComponentFactoryImpl;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorManager;
import com.meldavex.rx.service.node.xserver.ServerManager;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SessionManager extends StatefulObject
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Static factory; the constructor is private, so this is the only way to obtain an instance.
     */
    public static SessionManager create(RepositoryClient repository, ServerManager serverManager, ClientConnectorManager clientConnectorManager)
    {
        return new SessionManager(repository, serverManager, clientConnectorManager);
    }

    private final RepositoryClient repository;
    private final ServerManager serverManager;
    private final ClientConnectorManager clientConnectorManager;

    /**
     * Live sessions by id; read and written only under this object's monitor, which also guards
     * the listener list held by events.
     */
    private final Map<UUID, DomainAwareSession> sessions = new HashMap<>();

    /**
     * Given this manager as its lock, so listener changes serialize with map access; fireAdded and
     * fireRemoved are called from add and remove while that monitor is held.
     */
    private final SessionManagerEvents events = new SessionManagerEvents(this);

    private SessionManager(RepositoryClient repository, ServerManager serverManager, ClientConnectorManager clientConnectorManager)
    {
        super(logger);
        this.repository = repository;
        this.serverManager = serverManager;
        this.clientConnectorManager = clientConnectorManager;
    }

    @Override
    protected void beforeShutdown() {
        // Copies the sessions under the lock and shuts them down outside it, because a session
        // reaching SHUTDOWN makes its listener call remove, which would change the map while it
        // was being iterated.
        final List<DomainAwareSession> sessions = new ArrayList<>();
        synchronized(this) {
            sessions.addAll(this.sessions.values());
        }
        for (final DomainAwareSession session : sessions) {
            session.shutdown(new HostNodeShutdownError());
        }
    }

    public void addListener(SessionManagerListener listener) {
        events.addListener(listener);
    }

    public void removeListener(SessionManagerListener listener) {
        events.removeListener(listener);
    }

    public DomainAwareSession create(SessionConfig config, OriginatingDefaults origDefaults, NodeLocation nodeLocation,
                                     ForwarderServerChannelFactory forwarderServerChannelFactory) throws RXException
    {
        // Any persistence type other than NONE makes the session fault tolerant, and that flag is
        // handed to the component factory.
        boolean isFaultTolerantSession = config.getSessionDefinition().getSessionPersistence() != SessionPersistenceType.NONE;
        LocalComponentFactoryImpl localComponentFactory = new LocalComponentFactoryImpl(nodeLocation, serverManager, clientConnectorManager,
                config.getSessionDefinition().getId(), config.getSessionInstanceId(), config.getUserPrincipal(), isFaultTolerantSession);
        final DomainAwareSession session = new DomainAwareSession(config, origDefaults, localComponentFactory, repository, forwarderServerChannelFactory);
        // Core init runs before registration and endpoint init only after it, so listeners are
        // told of the session before its endpoints exist; if add refuses the session, add shuts it
        // down itself.
        session.initCore();

        add(session);

        try
        {
            session.initEndPoints();
            return session;
        }
        catch (RXException e)
        {
            // A session whose endpoints fail is shut down, which lets its listener drop it from
            // the map once it reports SHUTDOWN, and the original error is rethrown to the caller.
            session.shutdown();
            throw e;
        }
    }

    /**
     * Returns null when no session has this id.
     */
    public synchronized DomainAwareSession get(UUID id)
    {
        return sessions.get(id);
    }

    /**
     * The user's suspended session of the definition, if one runs here.
     */
    public synchronized DomainAwareSession findSuspended(UUID userId, UUID definitionId)
    {
        // Returns the first match in the HashMap's unspecified iteration order, or null when none
        // matches.
        for (DomainAwareSession session : sessions.values())
        {
            if (session.isSuspendedFor(userId, definitionId))
            {
                return session;
            }
        }
        return null;
    }

    public synchronized boolean hasSessions()
    {
        return !sessions.isEmpty();
    }

    private synchronized void add(DomainAwareSession session) throws NotRunningException
    {
        // A manager that is not running takes no new sessions: the session is shut down here and
        // the caller gets NotRunningException.
        if(isRunning())
        {
            sessions.put(session.getId(), session);
            // The listener is attached before fireAdded, so a later SHUTDOWN of this session is
            // tracked from the moment it enters the map.
            session.addSessionListener(new MySessionListener(session));
            events.fireAdded(session);
        }
        else
        {
            session.shutdown();
            throw new NotRunningException();
        }
    }

    private synchronized void remove(UUID id)
    {
        // A repeated call for the same id finds nothing and fires no event, so listeners hear of
        // each removal once.
        DomainAwareSession session = sessions.remove(id);
        if (session != null)
        {
            events.fireRemoved(session);
        }
    }

    private class MySessionListener implements SessionListener
    {
        private final DomainAwareSession session;

        private MySessionListener(DomainAwareSession session)
        {
            this.session = session;
        }

        @Override
        public void stateChanged(SessionState state)
        {
            // Only SHUTDOWN matters: the listener detaches itself and removes the session, which
            // fires removed to the manager's listeners.
            if (state == SessionState.SHUTDOWN)
            {
                session.removeSessionListener(this);
                SessionManager.this.remove(session.getId());
            }
        }
    }
}
