/*
 * Extends the base domain subscription lifecycle so that a domain controller also follows domain
 * settings, node settings and node status in the repository. The static factory builds it, and the
 * constructor wires three more subscribers to the same repository client. The start and shutdown
 * hooks call the base class first and then subscribe or unsubscribe the extra three. As a result,
 * user and group subscriptions begin before the domain and node ones, and they are also released
 * before them.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.node.NodeManager;
import com.meldavex.rx.service.domain.node.NodeSettingsSubscriber;
import com.meldavex.rx.service.domain.node.NodeStatusSubscriber;
import com.meldavex.rx.service.domain.user.UserManager;

import org.jetbrains.annotations.NotNull;

class DomainControllerSubscriptionManager extends DomainSubscriptionManager {

    private final DomainSettingsSubscriber domainSettingsSubscriber;
    private final NodeSettingsSubscriber nodeSettingsSubscriber;
    private final NodeStatusSubscriber nodeStatusSubscriber;

    @NotNull
    public static DomainControllerSubscriptionManager create(RepositoryClient repositoryClient, DomainController domain,
                                                             UserManager userManager, GroupManager groupManager,
                                                             NodeManager nodeManager) {
        return new DomainControllerSubscriptionManager(repositoryClient, domain, userManager, groupManager, nodeManager);
    }

    private DomainControllerSubscriptionManager(RepositoryClient repository, DomainController domain,
                                                UserManager userManager, GroupManager groupManager,
                                                NodeManager manager) {
        super(repository, userManager, groupManager);
        // Domain settings are pushed into the given controller, while both node subscribers report
        // to the same NodeManager.
        domainSettingsSubscriber = new DomainSettingsSubscriber(repository, domain);
        nodeSettingsSubscriber = new NodeSettingsSubscriber(repository, manager);
        nodeStatusSubscriber = new NodeStatusSubscriber(repository, manager);
    }

    @Override
    protected void beforeStart() {
        // The base call comes first, so user and group subscriptions are already active when the
        // domain and node subscribers start.
        super.beforeStart();
        domainSettingsSubscriber.subscribe(true);
        nodeSettingsSubscriber.subscribe(true);
        nodeStatusSubscriber.subscribe(true);
    }

    @Override
    protected void afterShutdown() {
        // Mirrors beforeStart: the base user and group unsubscriptions run first, then these three
        // in the order they were subscribed.
        super.afterShutdown();
        domainSettingsSubscriber.unsubscribe();
        nodeSettingsSubscriber.unsubscribe();
        nodeStatusSubscriber.unsubscribe();
    }
}
