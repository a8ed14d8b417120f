/*
 * At start, reads the default DomainSettings through a system repository session and locks the
 * FIPS mode to the flag stored there; shutdown unlocks it. The mode object is created once and
 * reused across start and shutdown.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.definition.DomainSettings;
import com.meldavex.rx.identifiable.repository.RepositorySessionTearOff;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.security.FipsMode;
import com.meldavex.rx.service.state.Stateful;

import org.jetbrains.annotations.NotNull;

public class FipsModeManager implements Stateful {

    private final RepositorySessionManager repositorySessionManager;
    @NotNull private FipsMode mode;

    public FipsModeManager(RepositorySessionManager repositorySessionManager) {
        mode = new FipsMode();
        this.repositorySessionManager = repositorySessionManager;
    }

    @Override
    public void start() throws RXException {
        // The system session factory is rebuilt from the session manager on each start.
        RepositorySessionFactoryForSystem factory = RepositorySessionFactoryForSystem.create(repositorySessionManager);
        RepositorySessionTearOff session = factory.getRepositorySession(false, false, null);
        try {
            DomainSettings domainSettings = session.getObject(DomainSettings.class, DomainElement.DEFAULT_UUID);
            // If no default domain settings exist, this is an internal error. The exception is
            // thrown before lock, so the mode stays unlocked, while the finally block still
            // releases the session.
            if (domainSettings == null) {
                throw new RXException(new RXInternalError());
            }

            boolean isFips = domainSettings.getElement().isFips();
            mode.lock(isFips);
        } finally {
            // The session is released on success and on failure alike.
            session.release();
        }
        
    }

    @Override
    public void shutdown() {
        mode.unlock();
    }
}
