/*
 * Tracks one domain node's current settings, its latest reported status and its RMI tear-off, with
 * every mutable field guarded by the node's monitor. The two configure overloads replace settings
 * and status whole, and getLoadStatistics copies them into an immutable LoadStatistics for
 * balancing. Once NodeManager calls removed, every later connected call fails with
 * NodeNotADomainMemberError.
 */
package com.meldavex.rx.service.domain.node;

import com.meldavex.rx.identifiable.definition.NodeElement;
import com.meldavex.rx.identifiable.status.NodeStatusBean;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeNotADomainMemberError;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.TearOff;
import com.meldavex.rx.service.node.location.NodeLocation;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class keeps several things up to date for a node, such as it's
 * configuration, status and rmi interface.
 */
public class Node
{
    public static final Logger logger = LogManager.getLogger();

    private final UUID        id;
    /**
     * Set only by removed and never cleared here; it makes connected refuse the node.
     */
    private boolean removed;
    
    @NotNull
    private NodeElement       settings;

    /**
     * Null until a status bean arrives, or after configure is passed null; while it is null the
     * node has no location and no load statistics.
     */
    @Nullable
    private NodeStatusBean    status;

    @Nullable
    private TearOff           nodeService;

    Node( @NotNull NodeElement aSettings )
    {
        id          = aSettings.getId();
        settings    = aSettings;
        status      = null;
        nodeService = null;
        this.removed = false;
    }

    public UUID getId()
    {
        return id;
    }

    public synchronized String getHostAndPort()
    {
        return settings.getHostAndPort();
    }
    
    public synchronized boolean isEnabled()
    {
        return settings.isParticipationEnabled();
    }

    /**
     * The snapshot takes the status load and memory figures, a ping of zero and the settings
     * performance factor as weight. Nodes that have not reported status return null and are left
     * out of balancing.
     */
    @Nullable
    synchronized LoadStatistics getLoadStatistics()
    {
        // Take a quick thread-safe snapshot of the node status so we don't have
        // to use synchronized blocks throughout.
        LoadStatistics loadStats = null;

        if (status != null)
        {
            // Only send back data if this node has provided status data.
            loadStats = new LoadStatistics( status.getLocation(), status.getLoad(),
                                            status.getMemoryUsage(), status.getMemoryUsagePct(),
                                            0L, settings.getPerformanceFactor() );
        }

        return loadStats;
    }

    public synchronized String getHostName()
    {
        return settings.getHostAndPort();
    }

    @Nullable
    public synchronized NodeLocation getLocation()
    {
        return status != null ? status.getLocation() : null;
    }

    public synchronized void configure( NodeElement aSettings ) throws IllegalArgumentException
    {
        if (aSettings == null)
        {
            throw new IllegalArgumentException( "Settings cannot be null" );
        }

        // The id is final, so settings for another node are rejected; the null check above keeps
        // getId from failing.
        if (!id.equals( aSettings.getId() ))
        {
            throw new IllegalArgumentException( "Settings are not for this node" );
        }

        this.settings = aSettings;
    }

    public synchronized void configure( NodeStatusBean aStatus ) throws IllegalArgumentException
    {
        // Null passes and clears the status; only a non-null bean is checked against this node's
        // id.
        if (aStatus != null && !id.equals( aStatus.getNodeDefinitionId() ))
        {
            throw new IllegalArgumentException( "Status is not for this node" );
        }

        this.status = aStatus;
    }

    /**
     * An existing tear-off is released first, and a failure is logged, not thrown. The removed
     * check comes after, so a removed node's stale service is still released before the exception.
     */
    public synchronized void connected() throws RXException
    {
        if (this.nodeService != null)
        {
            logger.info( "Tearing down old RMI service for reconnecting {}", this.toString() );

            try
            {
                this.nodeService.release();
            }
            catch (InvocationException e)
            {
                logger.warn( "The domain controller failed to close a stale RMI service", e );
            }
        }
        if (this.removed) throw new RXException(new NodeNotADomainMemberError());
    }

    public synchronized void disconnected()
    {
        // Only the reference is dropped; unlike connected, no release call is made.
        this.nodeService = null;
    }

    public synchronized void removed()
    {
        this.removed = true;
    }

    @Override
    public String toString()
    {
        return "Node[id=" + getId() + "; host=" + getHostAndPort() + "]";
    }

    public synchronized void setNodeService( @Nullable TearOff nodeService )
    {
        this.nodeService = nodeService;
    }
}
