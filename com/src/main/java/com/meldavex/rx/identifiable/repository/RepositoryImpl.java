/*
 * Implements the repository as a map from object class to the collection that owns that class,
 * guarded by one reentrant read/write lock. Lookups and visits take the read lock, find the
 * collection through getCollection and turn collection failures into internal errors. execute
 * holds the write lock for a whole batch: each command is applied to one shared transaction, the
 * transaction commits, and registered listeners are told about it before the lock is released. The
 * listener list is kept apart and guarded by its own monitor.
 */
package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.collection.CollectionException;
import com.meldavex.rx.identifiable.collection.IdentifiableCollection;
import com.meldavex.rx.identifiable.collection.IdentifiableVisitor;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.ConcurrentRepositoryChangeError;
import com.meldavex.rx.messages.domain.ImpermissibleRepositoryChangeError;
import com.meldavex.rx.messages.domain.RepositoryChangeError;
import com.meldavex.rx.messages.general.RXInternalError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//-----------------------------------------------------------------------------------------------------------------------------------
final public class RepositoryImpl implements Repository {
//-----------------------------------------------------------------------------------------------------------------------------------

    /*
    Returns the lock used to synchronize read access to the repository.
    */
    public Lock getReadLock() {
        return lock.readLock();
    }

    public boolean isReadLockedByCurrentThread() {
        // getReadHoldCount counts only the calling thread's holds. During containsObject, for
        // example, the count is 2 inside getCollection, because the read lock is taken again
        // there, and it drops back to 0 after both unlocks.
        return lock.getReadHoldCount() > 0;
    }

    /*
    Returns the lock used to synchronize write access to the repository.
    */
    public Lock getWriteLock() {
        // A thread that already holds the read lock cannot upgrade to this lock; it would block
        // forever. Callers holding the read lock must release it before writing.
        return lock.writeLock();
    }

    public boolean isWriteLockedByCurrentThread() {
        return lock.isWriteLockedByCurrentThread();
    }

    /*
    Adds a new collection to the repository. Only one collection is allowed per category.
    */
    public <Type extends Identifiable> void addCollection(final IdentifiableCollection<Type>  collection) {
        lock.writeLock().lock();

        try {
            // Collections are keyed by their own category. A second collection for the same class
            // is rejected, and the first one stays registered.
            if (collections.containsKey(collection.getCategory())) {
                throw new IllegalArgumentException("Repository already contains a collection for type " + collection.getCategory());
            }

            collections.put(collection.getCategory(), collection);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public <Type extends Identifiable> boolean  containsObject(final Class<Type>   category, final UUID  id)  throws RXException {

        lock.readLock().lock();

        try {
            // An unknown category throws IllegalArgumentException from getCollection. That
            // exception is not caught here, so it passes to the caller without being wrapped.
            final IdentifiableCollection<Type> collection = getCollection(category);
            return collection.contains(id);
        } catch (final CollectionException e) {
            // Only collection failures become an internal error, and the original exception is
            // kept as the cause.
            throw new RXException(new RXInternalError(), e);
        } finally {
            lock.readLock().unlock();
        }
    }

    public <Type extends Identifiable> @Nullable Type   getObject(final Class<Type>  category, final UUID   id)    throws RXException {

        lock.readLock().lock();

        try {
            final IdentifiableCollection<Type> collection = getCollection(category);
            return collection.get(id);
        } catch (final CollectionException e) {
            throw new RXException(new RXInternalError(), e);
        } finally {
            lock.readLock().unlock();
        }
    }

    public <Type extends Identifiable> void   visitObjects(final Subject   subject, final Class<Type>  category, final IdentifiableVisitor<Type>  visitor) throws RXException {

        lock.readLock().lock();

        try {
            final IdentifiableCollection<Type> collection = getCollection(category);
            // Filtering by subject is left to the collection. The read lock is held for the whole
            // visit, so a visitor that calls execute on this thread would deadlock trying to
            // upgrade to the write lock.
            collection.visitBySubject(subject, visitor);
        } catch (final CollectionException e) {
            throw new RXException(new RXInternalError(), e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /*
    Attempts to execute a series of commands on the repository. If the commands could be successfully executed without violating
    any constraints all the changes are commited and a RepositoryTransaction is returned. If any of the commands fail an
    appropriate RXException is thrown.
    */
    public RepositoryTransaction    execute(final RepositorySession session, final List<? extends RepositoryCommand> commands) throws RXException {

        // Holding the write lock from the first command through commit and notification means
        // readers never see a half-applied batch and two batches never interleave. Commands may
        // still call getCollection, because the thread holding the write lock may also take the
        // read lock.
        lock.writeLock().lock();
        try {
            logger.trace("===== Begin repository transaction =====");
            logger.trace("Session: {}", session.getSessionId());
            logger.trace("Commands: {}", commands);

            final RepositoryTransaction currentTransaction = new RepositoryTransaction(session);

            // Commands run in list order on the same transaction, and the first one to throw ends
            // the batch before commit. An empty list still commits and still notifies the
            // listeners.
            for (final RepositoryCommand command : commands) {
                command.execute(currentTransaction);
            }

            // Attempt to commit all changes.
            currentTransaction.commit();

            // If we commited the transaction without error notify the standing listeners about the changes
            synchronized (listeners) {
                // Listeners run on the executing thread while it holds both the write lock and the
                // listener monitor. Add and remove calls from other threads therefore wait until
                // notification ends.
                for (final TransactionListener listener : listeners) {
                    listener.executed(currentTransaction);
                }

                return currentTransaction;
            }
        }
        catch (final RXException e) {
            // The error types are tested in this order and only the first match is logged. This
            // way permission and concurrency failures are logged with the id of the object
            // involved.
            if (e.getError() instanceof ImpermissibleRepositoryChangeError) {
                final ImpermissibleRepositoryChangeError error = (ImpermissibleRepositoryChangeError)e.getError();
                logger.debug("Repository transaction failed due to insufficient permissions on object: {}", error.getId());
            }
            else if (e.getError() instanceof ConcurrentRepositoryChangeError) {
                final ConcurrentRepositoryChangeError error = (ConcurrentRepositoryChangeError)e.getError();
                logger.debug("Repository transaction failed due to concurrent change on object: {}", error.getId());
            }
            else if (e.getError() instanceof RepositoryChangeError) {
                logger.debug("Repository transaction failed due to constraint violation: {}", e.getError());
            }
            else {
                logger.debug("Repository transaction failed: " + e.getError(), e);
            }

            // The same exception is rethrown after logging. Exceptions other than RXException skip
            // this block but still release the write lock in the finally block.
            throw e;
        }
        finally {
            logger.trace("====== End repository transaction ======");
            lock.writeLock().unlock();
        }
    }

    public void addTransactionListener(final TransactionListener listener) {
        synchronized (listeners) {
            // Duplicates are kept, so a listener added twice is notified twice per transaction.
            // Removal drops only the first matching entry.
            listeners.add(listener);
        }
    }

    public void removeTransactionListener(final TransactionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /*
    Returns a reference to the collection managing objects of type Category.
    */
    public <Type extends Identifiable> IdentifiableCollection<Type> getCollection(final Class<Type> category) throws IllegalArgumentException {
        lock.readLock().lock();

        try {
            // The lookup uses the exact Class as the key, so asking with a subclass or an
            // interface of a registered category finds nothing and throws below. The cast is
            // unchecked, but it is consistent because addCollection stores each collection under
            // its own category.
            final IdentifiableCollection<Type> collection = (IdentifiableCollection<Type>)collections.get(category);

            if (collection == null) {
                throw new IllegalArgumentException("Repository doesn't contain a collection for category " + category);
            }

            return collection;
        }
        finally {
            lock.readLock().unlock();
        }
    }

//-----------------------------------------------------------------------------------------------------------------------------------
    private @NotNull final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /*
    Collections managed by the repository.
    */
    private final Map<Class<? extends Identifiable>, IdentifiableCollection> collections = new HashMap<>();


    /**
     * Guarded by its own monitor rather than the repository lock, so registering a listener never
     * waits on readers.
     */
    private final List<TransactionListener> listeners = new ArrayList<>();

    private final static Logger logger = LogManager.getLogger();
//-----------------------------------------------------------------------------------------------------------------------------------
}
