/*
 * Creates a repository on start and releases that same repository on shutdown.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.NotNull;

public interface RepositoryFactory {
    @NotNull
    Repository start() throws RXException;

    void shutdown(Repository repository);
}
