/*
 * Creates the client starters of one session, tracks them and publishes their status. create picks
 * the starter type from the config's class, and add stores the starter, attaches a state listener
 * and adds a status bean publisher. The listener republishes after each state or command change.
 * It drops the starter and its publisher once both the host and client connections are
 * DISCONNECTED. Manager methods lock on the manager, while the two maps also synchronize on their
 * own locks, so get reads without the manager lock.
 */
package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxAclEntryElement;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.clients.BeanPublisher;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.identifiable.repository.clients.RepositoryTime;
import com.meldavex.rx.identifiable.status.ClientStarterStatusBean;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.client.exec.local.LocalExecStarter;
import com.meldavex.rx.service.node.xconnector.client.exec.local.LocalExecStarterConfig;
import com.meldavex.rx.service.node.xconnector.client.exec.rexec.RExecStarter;
import com.meldavex.rx.service.node.xconnector.client.exec.rexec.RExecStarterConfig;
import com.meldavex.rx.service.node.xconnector.client.exec.rsh.RshStarter;
import com.meldavex.rx.service.node.xconnector.client.exec.rsh.RshStarterConfig;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.SshSessionFactory;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.SshSessionManager;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.SshStarter;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.SshStarterConfig;
import com.meldavex.rx.service.node.xconnector.client.shell.rlogin.RLoginStarter;
import com.meldavex.rx.service.node.xconnector.client.shell.rlogin.RLoginStarterConfig;
import com.meldavex.rx.service.node.xconnector.client.shell.telnet.TelnetStarter;
import com.meldavex.rx.service.node.xconnector.client.shell.telnet.TelnetStarterConfig;
import com.meldavex.rx.session.ClientConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

public class ClientStarterManager {
    private final RepositoryClient repository;
    /**
     * The session ids and owner are copied into every published status bean, and the owner also
     * gets an entry in each bean's ACL.
     */
    private final UUID sessionDefinitionId;

    private final UUID sessionInstanceId;
    private final RxUserPrincipal sessionOwner;
    /**
     * Not final and set after construction. create reads it, so setClientConnector must be called
     * before the first create, or create fails with a NullPointerException.
     */
    private ClientConnector clientConnector;
    private final String authenticatedOSUser;
    @NotNull
    private final SshSessionManager sshSessionManager;

    /**
     * Keyed by starter id. It holds only starters that were not already disconnected when added
     * and that have not been removed since.
     */
    private final Map<UUID, ClientStarter> starters = Collections.synchronizedMap(new HashMap<UUID,ClientStarter>());
    /**
     * Entries are put under publisher.getId(), while update and remove look them up by starter id;
     * each publisher is built with its starter's id.
     */
    private final Map<UUID, ClientStarterStatusBeanPublisher> publishers = Collections.synchronizedMap(new HashMap<UUID,ClientStarterStatusBeanPublisher>());

    public ClientStarterManager(RepositoryClient repository, UUID sessionDefinitionId, UUID sessionInstanceId, RxUserPrincipal sessionOwner, String authenticatedOSUser) {
        this.repository = repository;
        this.sessionDefinitionId = sessionDefinitionId;
        this.sessionInstanceId = sessionInstanceId;
        this.sessionOwner = sessionOwner;
        this.authenticatedOSUser = authenticatedOSUser;
        sshSessionManager = new SshSessionManager(new SshSessionFactory());
    }

    public synchronized ClientConnector getClientConnector() {
        return clientConnector;
    }

    public synchronized void setClientConnector(ClientConnector clientConnector) {
        this.clientConnector = clientConnector;
    }

    /**
     * Dispatch is on the config's runtime class, tested in order. A config that matches none
     * throws IllegalArgumentException before anything is added. The location combines the given
     * node, the current connector's id and the config's instance id. The starter is returned even
     * when add declines to track it.
     */
    public synchronized ClientStarter create(ClientStarterConfig config, int screenNumber, NodeLocation nodeLocation) {
        UUID clientConnectorId = clientConnector.getClientConnectorId();
        ClientStarterLocation location = new ClientStarterLocation(nodeLocation, clientConnectorId, config.getInstanceId());
        ClientStarter starter;
        synchronized (this) {
            if (config instanceof TelnetStarterConfig)
                starter = new TelnetStarter(clientConnector, (TelnetStarterConfig) config, screenNumber, location);
            else if (config instanceof RLoginStarterConfig)
                starter = new RLoginStarter(clientConnector, (RLoginStarterConfig) config, screenNumber, location);
            else if (config instanceof RExecStarterConfig)
                starter = new RExecStarter(clientConnector, (RExecStarterConfig) config, screenNumber, location);
            else if (config instanceof RshStarterConfig)
                starter = new RshStarter(clientConnector, (RshStarterConfig) config, screenNumber, location);
            else if (config instanceof SshStarterConfig)
                starter = new SshStarter(clientConnector, (SshStarterConfig) config, screenNumber, location, sshSessionManager);
            else if (config instanceof LocalExecStarterConfig)
                starter = new LocalExecStarter(clientConnector, (LocalExecStarterConfig) config, screenNumber, location, authenticatedOSUser);
            else {
                throw new IllegalArgumentException("Invalid connection type: " + config.getClass());
            }
        }
        add(starter);
        return starter;
    }

    /**
     * Reads the synchronized map without taking the manager lock. It returns null for an unknown
     * id or for a starter that has already been removed.
     */
    public ClientStarter get(UUID id) {
        return starters.get(id);
    }

    public void disconnectAll() {
        List<ClientStarter> starters;
        synchronized(this.starters) {
            // A snapshot is taken under the map's lock and the loop runs outside it, because
            // listener callbacks can call remove and change the map while starters are being
            // disconnected.
            starters = new ArrayList<ClientStarter>(this.starters.values());

        }
        for(ClientStarter starter : starters) {
            // Each starter is first disconnected from its host, and then its client is killed.
            starter.disconnectFromHost();
            starter.killClient();
        }
    }


    private synchronized void add(ClientStarter starter) {
        // A starter is tracked only if neither connection is already DISCONNECTED. Otherwise it
        // gets no map entry, no listener and no publisher.
        if (starter.getClientConnectionState() != ConnectionState.DISCONNECTED && starter.getHostConnectionState() != ConnectionState.DISCONNECTED) {
            starters.put(starter.getId(), starter);
            starter.addConnectionListener(new ClientStarterConnectionListener(starter));

            // Each publisher gets its own new lock, and publisher.add is called before the
            // publisher is stored in the map.
            ClientStarterStatusBeanPublisher publisher = new ClientStarterStatusBeanPublisher(repository, starter, new ReentrantLock());
            publisher.add();
            publishers.put(publisher.getId(), publisher);
        }
    }

    /**
     * An unknown or already removed id finds nothing in either map and changes nothing.
     */
    private synchronized void remove(UUID id) {
        ClientStarter starter = starters.remove(id);
        if(starter != null) {
            // A fresh listener is passed here, and it matches the one attached in add because
            // listener equality depends only on the starter.
            starter.removeConnectionListener(new ClientStarterConnectionListener(starter));
        }

        ClientStarterStatusBeanPublisher publisher = publishers.remove(id);
        if(publisher != null) {
            publisher.remove();
        }
    }


    /**
     * Attached by add to each tracked starter. It links the starter's state changes to its
     * publisher and to removal.
     */
    private class ClientStarterConnectionListener implements ClientStarterStateListener {

        @NotNull
        private final ClientStarter starter;

        protected ClientStarterConnectionListener(@NotNull ClientStarter starter) {
            this.starter = starter;
        }

        public void clientConnectionStateChanged(ConnectionState state) {
            update();
            checkForRemove();
        }

        public void hostConnectionStateChanged(ConnectionState state) {
            update();
            checkForRemove();
        }

        /**
         * Command changes only republish the status; the removal check runs only on connection
         * state changes.
         */
        public void commandsChanged(List<String> commands) {
            update();
        }

        private void update() {
            // Null once remove has run, so events that arrive after removal publish nothing.
            ClientStarterStatusBeanPublisher publisher = publishers.get(starter.getId());
            if(publisher != null) {
                publisher.update();
            }
        }

        /**
         * Removal needs both connections to be DISCONNECTED. For example, a host DISCONNECTED with
         * the client still connected leaves both map entries in place.
         */
        public void checkForRemove() {
            if(starter.getHostConnectionState() == ConnectionState.DISCONNECTED &&
                    starter.getClientConnectionState() == ConnectionState.DISCONNECTED) {
                remove(starter.getId());
            }
        }


        /**
         * Equality and hash follow the starter alone, which lets remove detach a listener by
         * passing a new instance.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ClientStarterConnectionListener that = (ClientStarterConnectionListener) o;

            if (!starter.equals(that.starter)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return starter.hashCode();
        }
    }

    /**
     * Publishes a ClientStarterStatusBean for one starter to the repository, under the starter's
     * id.
     */
    private class ClientStarterStatusBeanPublisher extends BeanPublisher {

        private final ClientStarter starter;
        /**
         * Captured when add creates the publisher, so each bean reports when tracking began, not
         * the time of the latest update.
         */
        private final long startTime = System.currentTimeMillis();

        ClientStarterStatusBeanPublisher(RepositoryClient repository, ClientStarter starter, Lock lock) {
            super(repository, starter.getId(), lock);
            this.starter = starter;
        }


        @Override
        protected Identifiable getBean(int version, RepositoryTime repositoryTime) {
            ClientStarterLocation location = starter.getLocation();
            ClientStarterStatusBean statusBean = new ClientStarterStatusBean();

            statusBean.setId(id);
            statusBean.setAcl(createAcl());
            statusBean.setSessionDefinitionId(sessionDefinitionId);
            statusBean.setSessionInstanceId(sessionInstanceId);
            ClientStarterConfig config = starter.getConfig();
            statusBean.setClientDefinitionRef(new DefinitionRefElement(config.getDefinitionId(), config.getTitle()));
            statusBean.setLocation(location);
            statusBean.setConnectionType(config.getConnectionType());
            statusBean.setHost(config.getHost());
            statusBean.setCommands(starter.getCommands());
            statusBean.setStartTime(startTime);

            return statusBean;
        }

        private RxAclElement createAcl() {
            // The ACL is created for the principal of the starter's node, and the session owner is
            // added as an extra entry with the flags true and false.
            RxPrincipal nodePrincipal = starter.getLocation().getNodeLocation().getPrincipal();

            RxAclElement acl = RxAclElement.create(nodePrincipal);
            acl.getEntries().add(new RxAclEntryElement(sessionOwner, true, false));
            return acl;
        }
    }
}
