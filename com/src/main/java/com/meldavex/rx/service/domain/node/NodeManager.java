/*
 * Keeps the domain's nodes keyed by node id and picks a node for a new session with the current
 * balancing strategy. The strategy starts as the factory's RoundRobin choice, a
 * WeightedRoundRobinStrategy, and configure replaces it from the domain settings.
 * getBestNodeForSession builds statistics only for enabled nodes that have reported status and
 * maps the strategy's index back to a location. Every public method holds the manager lock and
 * calls node methods inside it, so the lock order is manager then node.
 */
package com.meldavex.rx.service.domain.node;

import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.definition.NodeElement;
import com.meldavex.rx.identifiable.definition.Strategy;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.SessionPersistenceError;
import com.meldavex.rx.service.node.location.NodeLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class NodeManager implements Nodes
{
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    private final Map<UUID, Node> nodes;                          // The node list found in the domain
    private final LoadBalanceStrategyFactory balanceStrategyFactory;

    private SelectionStrategy<LoadBalanceCriteria> balancingStrategy;

    public NodeManager()
    {
        this.nodes = new HashMap<UUID, Node>();

        this.balanceStrategyFactory = LoadBalanceStrategyFactory.getInstance();
        this.balancingStrategy = balanceStrategyFactory.create( Strategy.RoundRobin );
    }

    public synchronized void configure( final DomainElement ds )
    {
        balancingStrategy = balanceStrategyFactory.create( ds.getLoadBalancingStrategy() );
    }

    public synchronized Node addNode( @NotNull final NodeElement settings ) throws IllegalArgumentException
    {
        Node node = nodes.get( settings.getId() );

        if (node != null)
        {
            throw new IllegalArgumentException( "Node already exists: " + settings.getId() );
        }

        node = new Node( settings );
        nodes.put( settings.getId(), node );

        logger.info( "Added domain node: " + node );

        return node;
    }

    @Override
    public @NotNull synchronized Node[] getNodes()
    {
        // Returns a new array, so callers can iterate it without the manager lock while nodes are
        // added or removed.
        return nodes.values().toArray( new Node[nodes.values().size()] );
    }

    @Override
    public synchronized Node getNode( final UUID nodeId )
    {
        return nodes.get( nodeId );
    }

    @Override
    public synchronized NodeLocation getBestNodeForSession() throws RXException
    {
        LoadStatistics[] loadStats = getLoadStatistics();
        // The index points into loadStats, not into the node map. With three nodes, one disabled
        // and one without status, the array has one entry and index 0 is the only valid pick. A
        // result of -1 means no pick and becomes SessionPersistenceError.
        int index = balancingStrategy.getBest( loadStats );
        if (index == -1)
        {
            throw new RXException( new SessionPersistenceError() );
        }
        return loadStats[index].getLocation();
    }

    public synchronized Node removeNode( final UUID nodeId ) throws IllegalArgumentException
    {
        Node node = nodes.remove( nodeId );

        if (node == null)
        {
            throw new IllegalArgumentException( "Node doesn't exist: " +  nodeId.toString() );
        }

        // Marking the node makes a later connected call on it fail even while a reference to it is
        // still held elsewhere.
        node.removed();

        logger.info( "Removed domain node: " + node );

        return node;
    }

    private LoadStatistics[] getLoadStatistics()
    {
        ArrayList<LoadStatistics> statistics = new ArrayList<LoadStatistics>();

        for (Node node : nodes.values())
        {
            if (node.isEnabled())
            {
                LoadStatistics nodeStatistics = node.getLoadStatistics();

                if (nodeStatistics != null)
                {
                    statistics.add( nodeStatistics );
                }
            }
        }

        return statistics.toArray( new LoadStatistics[statistics.size()] );
    }
}
