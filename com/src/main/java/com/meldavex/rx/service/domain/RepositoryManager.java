/*
 * Holds the running repository as a stateful reference: the repository is created through the
 * factory before start and handed back to the factory after shutdown.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.state.AbstractStatefulReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

class RepositoryManager extends AbstractStatefulReference<Repository> {
    private static final Logger logger = LogManager.getLogger();
    private final RepositoryFactory factory;

    @NotNull
    public static RepositoryManager create(RepositoryFactory factory) {
        return new RepositoryManager(factory);
    }

    private RepositoryManager(RepositoryFactory factory) {
        super(logger);
        this.factory = factory;
    }

    @Override
    protected void beforeStart() throws RXException {
        set(factory.start());
    }

    @Override
    protected void afterShutdown() {
        // set(null) clears the reference and returns the previous value, so factory.shutdown is
        // called only when a repository was actually held; after a failed start, or on a second
        // shutdown, nothing is released.
        Repository repository = set(null);
        if (repository != null) {
            factory.shutdown(repository);
        }
    }


}
