/*
 * Bridges repository events for node settings to NodeManager: additions become addNode, changes
 * reconfigure the existing Node in place, and removals call removeNode, which also marks the node
 * removed. An IllegalArgumentException from a duplicate, an unknown id or settings for another
 * node is logged as a warning and not passed on.
 */
package com.meldavex.rx.service.domain.node;

import com.meldavex.rx.identifiable.definition.NodeSettings;
import com.meldavex.rx.identifiable.repository.clients.BeanSubscriber;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class NodeSettingsSubscriber extends BeanSubscriber<NodeSettings>
{
    private static final Logger logger = LogManager.getLogger();

    private final NodeManager manager;

    public NodeSettingsSubscriber( RepositoryClient repository, NodeManager manager )
    {
        super( repository, NodeSettings.class );
        this.manager = manager;
    }

    @Override
    protected void objectAdded( @NotNull final NodeSettings nodeSettings )
    {
        UUID nodeId = nodeSettings.getId();

        try
        {
            manager.addNode( nodeSettings.getElement() );
        }
        catch (IllegalArgumentException e)
        {
            logger.warn( "Error adding node: " + nodeId, e );
        }
    }

    @Override
    protected void objectChanged( NodeSettings nodeSettings )
    {
        UUID nodeId = nodeSettings.getId();

        Node node = manager.getNode( nodeId );

        try
        {
            // Replacing the settings here changes the host, the participation flag and the
            // performance factor for the next getBestNodeForSession call without recreating the
            // Node.
            node.configure( nodeSettings.getElement() );
        }
        catch (IllegalArgumentException e)
        {
            logger.warn( "Error updating settings for node: " + nodeId, e );
        }
    }

    @Override
    protected void objectRemoved( NodeSettings nodeSettings )
    {
        UUID nodeId = nodeSettings.getId();

        try
        {
            // Errors are only logged, so a removal event for an unknown id leaves the manager
            // unchanged.
            manager.removeNode( nodeId );
        }
        catch (IllegalArgumentException e)
        {
            logger.warn( "Error removing node: " + nodeId, e );
        }
    }
}
