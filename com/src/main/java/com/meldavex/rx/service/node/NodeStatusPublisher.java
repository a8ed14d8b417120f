package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxAclEntryElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.repository.clients.PeriodicBeanPublisher;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.identifiable.repository.clients.RepositoryTime;
import com.meldavex.rx.identifiable.status.NodeStatusBean;
import com.meldavex.rx.xadmin.model.NodeState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * {@code NodeStatusPublisher} is responsible for keeping the NodeStatusBean updated and published.
 */
class NodeStatusPublisher extends PeriodicBeanPublisher<NodeStatusBean>
{
    /**
     * Republish interval, passed in seconds (10 s).
     */
    private static final long NODE_POLL_INTERVAL = 10l;

    private final Node node;

    /**
     * Both lists are guarded by the lock. Duplicates are kept, and remove drops only the first
     * matching id.
     */
    private final List<UUID> clientConnectorIDs = new ArrayList<UUID>();

    private final List<UUID> sessionIDs = new ArrayList<UUID>();

    /**
     * Constructor creates a NodeStatusPublisher object for the specified node.
     *
     * @param repository the repository to which the NodeStatusBean will be published.
     * @param node the node whose status is represented by the bean to be published.
     * @param lock the lock that must be acquired prior to checking publication flag
     */
    NodeStatusPublisher(RepositoryClient repository, Node node, Lock lock)
    {
        super(repository, node.getLocationId(), lock, NODE_POLL_INTERVAL, TimeUnit.SECONDS);

        this.node = node;
    }

    /**
     * Method to be called to indicate that a client connector has been added to the node.
     *
     * @param clientConnectorId the id of the client connector that has been added to the node.
     */
    public void addClientConnector(UUID clientConnectorId)
    {
        // The lock covers both the list change and the publication check, so a change and its
        // republish happen as one step. Before publication, only the list changes.
        this.lock.lock();

        try
        {
            this.clientConnectorIDs.add(clientConnectorId);

            if (this.isPublished())
            {
                this.update();
            }
        }
        finally
        {
            this.lock.unlock();
        }
    }

    /**
     * Method to be called to indicate that a client connector has been removed from the node.
     *
     * @param clientConnectorId the id of the client connector that has been removed from the node.
     */
    public void removeClientConnector(UUID clientConnectorId)
    {
        this.lock.lock();

        try
        {
            this.clientConnectorIDs.remove(clientConnectorId);

            if (this.isPublished())
            {
                this.update();
            }
        }
        finally
        {
            this.lock.unlock();
        }
    }

    /**
     * Method to be called to indicate that a session has been added to the node.
     *
     * @param sessionId the id of the session that has been added to the node.
     */
    public void addSession(UUID sessionId)
    {
        this.lock.lock();

        try
        {
            this.sessionIDs.add(sessionId);

            if (this.isPublished())
            {
                this.update();
            }
        }
        finally
        {
            this.lock.unlock();
        }
    }

    /**
     * Method to be called to indicate that a session has been removed from the node.
     *
     * @param sessionId the id of the session that has been removed from the node.
     */
    public void removeSession(UUID sessionId)
    {
        this.lock.lock();

        try
        {
            this.sessionIDs.remove(sessionId);

            if (this.isPublished())
            {
                this.update();
            }
        }
        finally
        {
            this.lock.unlock();
        }
    }

    /* non-javadoc (see PeriodicBeanPublisher#getBean(int, com.meldavex.rx.identifiable.repository.clients.RepositoryTime)) */
    @Override
    protected NodeStatusBean getBean(int version, RepositoryTime repositoryTime)
    {
        // A new bean is built for every version from the current id lists and statistics.
        NodeStatusBean nodeStatus = new NodeStatusBean(this.id);

        nodeStatus.setAcl(this.createAcl());

        nodeStatus.setLocation(this.node.getLocation());

        nodeStatus.setNodeDefinitionId(this.node.getDefinitionId());

        // The first call starts the statistics sampling thread, so an early bean may show zero
        // load and memory.
        NodeStatistics statistics = NodeStatistics.getInstance();

        nodeStatus.setOsInfo(statistics.getOSInfo());

        nodeStatus.setProcessID(statistics.getProcessID());

        // Load is truncated to a whole percent, e.g. 37.9 becomes 37.
        nodeStatus.setLoad((int) statistics.getCPULoad());

        nodeStatus.setMemoryUsage(statistics.getMemUsage());

        nodeStatus.setMemoryUsagePct(statistics.getMemUsagePct());

        nodeStatus.getClientConnectorIds().addAll(this.clientConnectorIDs);

        nodeStatus.getSessionIds().addAll(this.sessionIDs);

        // Any bean this publisher builds always reports ONLINE.
        nodeStatus.setState(NodeState.ONLINE);

        return nodeStatus;
    }

    private RxAclElement createAcl()
    {
        // The ACL is built on the node's principal, with one extra entry for the everyone group.
        RxAclElement acl = RxAclElement.create(this.node.getPrincipal());

        acl.getEntries().add(new RxAclEntryElement(RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL, true, false));

        return acl;
    }
}
