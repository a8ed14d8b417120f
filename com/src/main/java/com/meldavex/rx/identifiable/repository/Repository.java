/*
 * Declares a repository that keeps one collection per object class behind a pair of read and write
 * locks. It looks up and visits objects by class and id, with visiting filtered by subject, and
 * runs batches of commands for a session, returning a transaction that registered listeners can
 * observe.
 */
package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.collection.IdentifiableCollection;
import com.meldavex.rx.identifiable.collection.IdentifiableVisitor;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.messages.RXException;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

import javax.security.auth.Subject;

import org.jetbrains.annotations.Nullable;

public interface Repository {
//-----------------------------------------------------------------------------------------------------------------------------------

    Lock getReadLock();
    /**
     * Lets code that is about to take a repository lock first check whether the current thread
     * already holds the read lock.
     */
    boolean isReadLockedByCurrentThread();

    Lock getWriteLock();
    boolean isWriteLockedByCurrentThread();

    <Type extends Identifiable> void addCollection(IdentifiableCollection<Type> collection);

    <Type extends Identifiable> boolean containsObject(Class<Type> category, UUID id) throws RXException;

    <Type extends Identifiable> @Nullable Type getObject(Class<Type> category, UUID id) throws RXException;

    <Type extends Identifiable> void visitObjects(final Subject subject, final Class<Type> category, final IdentifiableVisitor<Type> visitor) throws RXException;

    /**
     * The session is the one on whose behalf the whole command batch runs, and any failure in the
     * batch is reported as an RXException.
     */
    RepositoryTransaction execute(RepositorySession session, List<? extends RepositoryCommand> commands) throws RXException;

    void addTransactionListener(TransactionListener listener);

    void removeTransactionListener(TransactionListener listener);

    <Type extends Identifiable> IdentifiableCollection<Type> getCollection(Class<Type> category) throws IllegalArgumentException;

//-----------------------------------------------------------------------------------------------------------------------------------
}
