/*
 * Ties the remote repository client's connection to the service lifecycle: start connects it
 * through a system repository session factory built on the session manager, and shutdown
 * disconnects it. It needs the session manager to be usable when start is called.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.clients.RemoteRepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.state.Stateful;

class RemoteRepositoryClientManager implements Stateful {
    private final RepositorySessionManager repositorySessionManager;
    private final RemoteRepositoryClient repositoryClient;

    RemoteRepositoryClientManager(RepositorySessionManager repositorySessionManager, RemoteRepositoryClient repositoryClient) {
        this.repositorySessionManager = repositorySessionManager;
        this.repositoryClient = repositoryClient;
    }

    @Override
    public void start() throws RXException {
        RepositorySessionFactoryForSystem repositorySessionFactoryForSystem = RepositorySessionFactoryForSystem.create(repositorySessionManager);
        repositoryClient.connect(repositorySessionFactoryForSystem);
    }

    @Override
    public void shutdown() {
        repositoryClient.disconnect();
    }
}
