/*
 * Remote service contract that opens a repository session for the subject the service is bound to;
 * the listener may be null.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;
import com.meldavex.rx.service.state.NotRunningException;

import org.jetbrains.annotations.Nullable;

public interface RepositorySessionFactoryForSubject extends Service {
    IRepositorySession getRepositorySession(boolean removeObjectsAddedOnClose, boolean viewLogicallyDeletedObjects, @Nullable IRepositoryListener listener) throws InvocationException, NotRunningException;
}
