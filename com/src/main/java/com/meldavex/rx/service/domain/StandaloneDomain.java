/*
 * Builds a standalone domain by wiring its managers together in the constructor and registering
 * the stateful ones in a fixed order. The order is repository manager, session manager, FIPS mode
 * manager, repository client, client manager, then subscription manager. The session manager reads
 * the repository through the repository manager, and both the FIPS manager and the client manager
 * use the session manager. The getters return the session factory and the user and group managers.
 * loginAsAdmin synchronizes the repository client and then logs in as the stored user id.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.clients.RemoteRepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.service.domain.authentication.LocalDomainAuthenticator;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.group.Groups;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.domain.user.Users;
import com.meldavex.rx.service.state.Stateful;
import com.meldavex.rx.service.state.StatefulObject;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Represents a domain that runs standalone on the current machine.
 * <p>
 * A standalone domain has a single domain element, and a single user with full administrative access.
 */
public class StandaloneDomain extends StatefulObject implements LocalDomain
    {
    private static final Logger logger = LogManager.getLogger();

    /**
     * The user id that loginAsAdmin logs in as, supplied to the package-private constructor.
     */
    private final UUID userId;

    @NotNull private final RepositoryManager repositoryManager;
    private final RepositorySessionManager repositorySessionManager;

    private final RemoteRepositoryClient repositoryClient;

    private final UserManager userManager;
    private final GroupManager groupManager;

    private final DomainSubscriptionManager subscriptionManager;

    private final LocalDomainAuthenticator localDomainAuthenticator;

    StandaloneDomain(final UUID userId, RepositoryFactory repositoryFactory)
        {
        super(logger);

        this.userId = userId;
        this.repositoryManager = RepositoryManager.create(repositoryFactory);
        // The repository manager is passed as the StatefulReference that the session manager
        // reads, so sessions use whatever repository the repository manager holds.
        this.repositorySessionManager = RepositorySessionManager.create(this.repositoryManager);

        this.repositoryClient = RemoteRepositoryClient.create();

        this.userManager = new UserManager();
        this.groupManager = new GroupManager();
        // The subscription manager receives the same client, user manager and group manager
        // instances that this domain keeps.
        this.subscriptionManager = DomainSubscriptionManager.create(repositoryClient, userManager, groupManager);
        // The authenticator is handed this domain while the constructor is still running.
        this.localDomainAuthenticator = LocalDomainAuthenticator.create(this);

        addStateful(repositoryManager);
        addStateful(repositorySessionManager);

        // The FIPS mode manager is given the session manager rather than the repository, so it
        // works through repository sessions.
        addStateful(new FipsModeManager(repositorySessionManager));

        addStateful(repositoryClient);

        addStateful(new RemoteRepositoryClientManager(repositorySessionManager, repositoryClient));

        // User and group lists are maintained by this
        addStateful(subscriptionManager);
        }

    /**
     * Overridden only to make registration synchronized on this domain object.
     */
    @Override
    protected synchronized void addStateful(Stateful object)
        {
        super.addStateful(object);
        }

    @Override
    public RepositorySessionFactory getRepositorySessionFactory()
        {
        return repositorySessionManager;
        }

    @Override
    public Users getUsers()
        {
        return userManager;
        }

    @Override
    public Groups getGroups()
        {
        return groupManager;
        }

    @Override
    public DomainForUser loginAsAdmin() throws RXException
        {
        // Synchronize explicitly, then log in to generate the user's credentials.
        repositoryClient.synchronize();

        // An RXException from synchronize propagates, and in that case no login is attempted.
        return localDomainAuthenticator.loginAsUser(userId);
        }
    }
