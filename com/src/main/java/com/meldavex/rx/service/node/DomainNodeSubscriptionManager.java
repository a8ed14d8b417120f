package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.node.location.DomainNodeAlternateLocationFactory;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of the <code>NodeSubscriptionManager</code> used by domain nodes.
 */
public class DomainNodeSubscriptionManager extends NodeSubscriptionManager
{
    private final DomainNodeSettingsSubscriber nodeSettingsSubscriber;

    /**
     * Creates a new DomainNodeSubscriptionManager instance.
     *
     * @param repository the repository itself. The manager will make and keep the subscriptions
     *                   based on the repository.
     * @param userManager the user manager used to keep up with the active users
     * @param groupManager the group manager used to keep up with the active groups
     * @param nodeId the id of the node whose subscriptions are to be managed
     * @param nodeLocationFactory the factory of node locations
     * @return a new instance of a <code>NodeSubscriptionManager</code>
     */
    @NotNull
    public static NodeSubscriptionManager create(RepositoryClient repository, UserManager userManager,
                                                 GroupManager groupManager, UUID nodeId,
                                                 DomainNodeAlternateLocationFactory nodeLocationFactory)
    {
        // Returns the base type so callers depend only on NodeSubscriptionManager.
        return new DomainNodeSubscriptionManager(repository, userManager, groupManager, nodeId, nodeLocationFactory);
    }
    /**
     * Creates a new DomainNodeSubscriptionManager instance.
     *
     * @param repository the repository itself. The manager will make and keep the subscriptions
     *                   based on the repository.
     * @param userManager the user manager used to keep up with the active users
     * @param groupManager the group manager used to keep up with the active groups
     * @param nodeId the id of the node whose subscriptions are to be managed
     * @param nodeLocationFactory the factory of node locations
     */
    public DomainNodeSubscriptionManager(RepositoryClient repository, UserManager userManager,
                                         GroupManager groupManager, UUID nodeId,
                                         DomainNodeAlternateLocationFactory nodeLocationFactory)
    {
        super(repository, userManager, groupManager);

        // Built here, but it subscribes only when the manager starts and unsubscribes on shutdown.
        nodeSettingsSubscriber = new DomainNodeSettingsSubscriber(repository, nodeId, nodeLocationFactory);
    }

    @Override
    protected void beforeStart()
    {
        // The base subscriptions start first and the settings subscription last. afterShutdown
        // tears them down in the reverse order.
        super.beforeStart();
        nodeSettingsSubscriber.subscribe(true);
    }

    @Override
    protected void afterShutdown()
    {
        // The settings subscription is removed before the base shutdown, mirroring beforeStart.
        nodeSettingsSubscriber.unsubscribe();
        super.afterShutdown();
    }
}
