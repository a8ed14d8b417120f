/*
 * Opens a repository session tear-off for a given Subject, with flags for removing added objects
 * on close and for showing logically deleted objects.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.RepositorySessionTearOff;
import com.meldavex.rx.service.state.NotRunningException;

import javax.security.auth.Subject;

import org.jetbrains.annotations.Nullable;

public interface RepositorySessionFactory {
    RepositorySessionTearOff create(Subject subject, boolean removeObjectsAddedOnClose, boolean viewLogicallyDeletedObjects, @Nullable IRepositoryListener listener) throws NotRunningException;
}
