/*
 * Keeps node state in step with node status beans from the repository: each add, change or removal
 * event finds the node named by the bean's node definition id through the Nodes lookup and
 * reconfigures it. Added and changed beans pass the new status, while a removal passes null.
 * Events for ids with no matching node are ignored. An IllegalArgumentException from configure is
 * logged with the bean id and swallowed, so a rejected status never leaves these callbacks.
 */
package com.meldavex.rx.service.domain.node;

import com.meldavex.rx.identifiable.repository.clients.BeanSubscriber;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.identifiable.status.NodeStatusBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class NodeStatusSubscriber extends BeanSubscriber<NodeStatusBean> {

    private static final Logger logger = LogManager.getLogger();

    private final Nodes manager;

    public NodeStatusSubscriber(RepositoryClient repository, Nodes manager) {
        super(repository, NodeStatusBean.class);
        this.manager = manager;
    }

    @Override
    protected void objectAdded(@NotNull NodeStatusBean object) {
        // The lookup is by the status's node definition id, not by the bean's own id, which
        // appears only in the warning.
        Node entry = manager.getNode(object.getNodeDefinitionId());
        if ( entry != null ) {
            try {
                entry.configure(object);
            } catch (IllegalArgumentException e) {
                logger.warn("Error updating status for node: " + object.getId(), e);
            }
        }
    }

    @Override
    protected void objectChanged(NodeStatusBean object) {
        Node entry = manager.getNode(object.getNodeDefinitionId());
        if ( entry != null ) {
            try {
                entry.configure(object);
            } catch (IllegalArgumentException e) {
                logger.warn("Error updating status for node: " + object.getId(), e);
            }
        }
    }

    @Override
    protected void objectRemoved(NodeStatusBean object) {
		// We may not have a match for this status instance
        Node entry = manager.getNode(object.getNodeDefinitionId());
        if ( entry != null ) {
            try {
            	// Removal clears the node's status by configuring it with null rather than
            	// dropping the node itself.
            	entry.configure((NodeStatusBean)null);
            } catch (IllegalArgumentException e) {
                logger.warn("Error updating status for node: " + object.getId(), e);
            }
        }
    }
}
