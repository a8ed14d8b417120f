/*
 * Narrows the subject-bound repository session factory to in-process use. It is marked as not
 * remotable and redeclares getRepositorySession so that the listener may be null and
 * NotRunningException is the only checked failure.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.RepositorySessionTearOff;
import com.meldavex.rx.rmi2.ServiceInterface;
import com.meldavex.rx.service.state.NotRunningException;

import org.jetbrains.annotations.Nullable;

@ServiceInterface(remotable=false)
public interface LocalRepositorySessionFactoryForSubject extends RepositorySessionFactoryForSubject {
    @Override
    public RepositorySessionTearOff getRepositorySession(
            boolean removeObjectsAddedOnClose, boolean viewLogicallyDeletedObjects,
            @Nullable IRepositoryListener listener) throws NotRunningException;
}
