/*
 * Ties repository subscriptions for user and group settings to a stateful lifecycle. Starting
 * subscribes both subscribers, and shutdown unsubscribes them in the same order. The static
 * factory builds the base form. The protected constructor and the overridable hooks let a subclass
 * add more subscribers around this pair.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.group.GroupSettingsSubscriber;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.domain.user.UserSettingsSubscriber;
import com.meldavex.rx.service.state.StatefulObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

class DomainSubscriptionManager extends StatefulObject {

    private static final Logger logger = LogManager.getLogger();

    private final UserSettingsSubscriber userSettingsSubscriber;
    private final GroupSettingsSubscriber groupSettingsSubscriber;

    @NotNull
    public static DomainSubscriptionManager create(RepositoryClient repositoryClient, UserManager userManager,
                                                   GroupManager groupManager) {
        return new DomainSubscriptionManager(repositoryClient, userManager, groupManager);
    }

    /**
     * Protected so that a subclass can chain its own subscribers onto the same repository client
     * and lifecycle.
     */
    protected DomainSubscriptionManager(RepositoryClient repository, UserManager userManager,
                                        GroupManager groupManager) {
        // The class logger is handed to StatefulObject.
        super(logger);
        // User changes are routed to the UserManager and group changes to the GroupManager.
        userSettingsSubscriber = new UserSettingsSubscriber(repository, userManager);
        groupSettingsSubscriber = new GroupSettingsSubscriber(repository, groupManager);
    }

    @Override
    protected void beforeStart() {
        // The user subscription is made before the group one; subclasses call this before adding
        // their own.
        userSettingsSubscriber.subscribe(true);
        groupSettingsSubscriber.subscribe(true);
    }

    @Override
    protected void afterShutdown() {
        userSettingsSubscriber.unsubscribe();
        groupSettingsSubscriber.unsubscribe();
    }
}
