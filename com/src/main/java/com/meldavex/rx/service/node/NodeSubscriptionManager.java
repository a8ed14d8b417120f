package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.group.GroupSettingsSubscriber;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.domain.user.UserSettingsSubscriber;
import com.meldavex.rx.service.state.StatefulObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * {@code NodeSubscriptionManager} manages the retrieval of necessary information from the repository, such
 * as user and group settings.
 */
class NodeSubscriptionManager extends StatefulObject
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Created with the manager, but subscribed only on start.
     */
    private final UserSettingsSubscriber userSettingsSubscriber;

    private final GroupSettingsSubscriber groupSettingsSubscriber;

    /**
     * Method to create the node's subscription manager.
     *
     * @param repository the repository to which the subscriber will subscribe.
     * @param userManager the manager of users of this application
     * @param groupManager the manager of groups of this application
     * @return an instance of the node subscription manager.
     */
    @NotNull
    public static NodeSubscriptionManager create(RepositoryClient repository, UserManager userManager,
                                                GroupManager groupManager)
    {
        return new NodeSubscriptionManager(repository, userManager, groupManager);
    }

    /**
     * Constructor creates a NodeSubscriptionManager.
     *
     * @param repository the repository to which the subscriber will subscribe.
     * @param userManager the manager of users of this application
     * @param groupManager the manager of groups of this application
     */
    protected NodeSubscriptionManager(RepositoryClient repository, UserManager userManager,
                                      GroupManager groupManager)
    {
        super(logger);

        // Both subscribers share the same repository client.
        this.userSettingsSubscriber = new UserSettingsSubscriber(repository, userManager);

        this.groupSettingsSubscriber = new GroupSettingsSubscriber(repository, groupManager);
    }

    /* non-javadoc (see StatefulObject) */
    @Override
    protected void beforeStart()
    {
        // Users are subscribed before groups; shutdown unsubscribes in the same order.
        this.userSettingsSubscriber.subscribe(true);

        this.groupSettingsSubscriber.subscribe(true);
    }

    /* non-javadoc (see StatefulObject) */
    @Override
    protected void afterShutdown()
    {
        // Subscriptions are dropped only after shutdown, so settings updates can still arrive
        // while shutdown is in progress.
        this.userSettingsSubscriber.unsubscribe();

        this.groupSettingsSubscriber.unsubscribe();
    }


}
