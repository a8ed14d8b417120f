package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.AccessControlled;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.LogicallyDeletable;
import com.meldavex.rx.identifiable.collection.IdentifiableVisitor;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RemoveObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.identifiable.repository.query.RepositoryQuery;
import com.meldavex.rx.identifiable.repository.subscription.CategorySubscription;
import com.meldavex.rx.identifiable.repository.subscription.IdSubscription;
import com.meldavex.rx.identifiable.repository.subscription.RepositorySubscription;
import com.meldavex.rx.identifiable.repository.subscription.SubscriptionManager;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.PermissionDeniedError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.rmi2.ServiceDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A session of a subject against a repository. Changes made by other sessions
 * are forwarded to the session's listener according to its subscriptions.
 */
public final class RepositorySession
{
  private static final Logger logger = LogManager.getLogger();
  /**
   * Session IDs start at 1 and are unique within the process. The atomic counter keeps sessions
   * constructed concurrently from getting the same ID.
   */
  private static final AtomicInteger nextSessionId = new AtomicInteger(1);

  private final int sessionId;
  private final Subject subject;
  private final Repository repository;
  @Nullable private final IRepositoryListener repositoryListener;
  @Nullable private final NotificationManager notificationManager;
  private final boolean viewLogicallyDeletedObjects;
  @Nullable private final Map<UUID,RepositoryCommand> removeOnCloseCommands;
  @Nullable private SubscriptionManager subscriptionManager;
  private TransactionListener transactionListener;
  private boolean closed = false;

  /**
   * Constructs a <CODE>RepositorySession</CODE> with the specified
   * parameters with logically deleted repository entries not visible to the user.
   *
   * @param subject                  JAAS subject
   * @param repository               repository to operate against
   */
  public RepositorySession(final Subject subject,
                           final Repository repository)
  {
    this(subject, repository, null, null, false, false);
  }

  /**
   * Constructs a <CODE>RepositorySession</CODE> with the specified
   * parameters.
   *
   * @param subject                  JAAS subject
   * @param repository               repository to operate against
   * @param repositoryListener       listener for repository changes (can be null for no notifications)
   * @param executor                 executor to use for repository listener callbacks
   * @param removeObjectsAddedOnClose TRUE if objects created by the client should
   *                                 be removed from the repository when the session is closed
   * @param viewLogicallyDeletedObjects TRUE to make logically deleted objects visible to the user
   */
  public RepositorySession(final Subject subject,
                           final Repository repository,
                           final @Nullable IRepositoryListener repositoryListener,
                           final @Nullable Executor executor,
                           final boolean removeObjectsAddedOnClose,
                           final boolean viewLogicallyDeletedObjects)
  {
    this.subject = subject;
    this.repository = repository;
    this.repositoryListener = repositoryListener;
    // Both managers exist only when a listener is given, and they are null together. Without a
    // listener, every interest method throws IllegalStateException.
    this.notificationManager = (repositoryListener != null) ? new NotificationManager(this,repositoryListener,executor) : null;
    this.subscriptionManager = (repositoryListener != null) ? new SubscriptionManager(viewLogicallyDeletedObjects) : null;
    this.sessionId = nextSessionId.getAndIncrement();
    // Keyed by object ID. It stays null unless removal on close was requested, and that turns all
    // the bookkeeping in execute and close off.
    this.removeOnCloseCommands = (removeObjectsAddedOnClose) ? new HashMap<UUID,RepositoryCommand>() : null;
    this.viewLogicallyDeletedObjects = viewLogicallyDeletedObjects;

    // The arguments are evaluated even when trace logging is off. A subject with neither a user
    // nor a node principal therefore makes the constructor throw through getPrincipal.
    logger.trace(
      "RepositorySession {}: created for principal {}, isAdmin={}, isSystem={}, viewLogicallyDeleted={}, removeObjectsOnClose={}, listenToChanges={}",
      sessionId,
      getPrincipal(),
      isAdministrator(),
      isSystem(),
      viewLogicallyDeletedObjects,
      removeObjectsAddedOnClose,
      (repositoryListener != null)
    );
  }

  /**
   * @return the session instance ID
   */
  public int getSessionId()
  {
    return sessionId;
  }

  /**
   * @return the JAAS subject associated with the user
   */
  public Subject getSubject()
  {
    return subject;
  }


  /**
   * @return the user or node principal of the session
   */
  public RxPrincipal getPrincipal()
  {
    // A user principal takes precedence over a node principal. If several of the chosen kind
    // exist, whichever the set's iterator returns first is used.
    Set<? extends RxPrincipal> principals = subject.getPrincipals(RxUserPrincipal.class);
    if (principals.isEmpty()) {
      principals = subject.getPrincipals(RxNodePrincipal.class);
      if (principals.isEmpty())
        throw new IllegalStateException("No user or node principal found!");
    }

    return principals.iterator().next();
  }

  /**
   * @return {@code true} if this session is authenticated as an administrator
   */
  public boolean isAdministrator()
  {
    return subject.getPrincipals(RxPrincipal.class).contains(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);
  }

  /**
   * @return {@code true} if this session is authenticated in system mode
   */
  public boolean isSystem()
  {
    return subject.getPrincipals(RxPrincipal.class).contains(RxUserPrincipal.SYSTEM_USER_PRINCIPAL);
  }

  /**
   * @return the viewLogicallyDeletedObjects
   */
  public boolean isViewLogicallyDeletedObjects()
  {
    return viewLogicallyDeletedObjects;
  }

  /**
   * @return underlying repository instance
   */
  public Repository getRepository()
  {
    return repository;
  }

  /**
   * Add category interest for notifications of repository changes.
   *
   * @param categories
   *             categories of interest
   * @throws RXException 
   */
  public void addCategoryInterest(final Collection<? extends Class<? extends Identifiable>> categories) throws RXException
  {
    // Checked before any lock is taken, so a session without a listener fails without touching the
    // repository.
    if (notificationManager == null) {
      throw new IllegalStateException("Session does not have a listener");
    }

    Notification notification = null;
    try
    {
      // The read lock keeps writers out, so the current object state sent back cannot interleave
      // with a transaction.
      repository.getReadLock().lock();
      checkIfClosed();

      final List<CategorySubscription> subscriptions = new ArrayList<>();
      for (final Class<? extends Identifiable> category : categories)
      {
        subscriptions.add(new CategorySubscription(category));
        logger.trace("RepositorySession {}: add category subscription for {}", sessionId, category);
      }
      notification = addSubscriptions(subscriptions);
    }
    finally
    {
      repository.getReadLock().unlock();
    }

    // Waited on only after the lock is released, so writers are not held up while the listener
    // processes the notification.
    if (notification != null)
      notification.awaitCompletion();
  }

  /**
   * Remove category interest for notifications of repository changes.
   *
   * @param categories
   *             categories of interest
   * @throws RXException 
   */
  public void removeCategoryInterest(final Collection<? extends Class<? extends Identifiable>> categories) throws RXException
  {
    if (notificationManager == null) {
      throw new IllegalStateException("Session does not have a listener");
    }

    Notification notification = null;
    try
    {
      repository.getReadLock().lock();
      checkIfClosed();

      final List<CategorySubscription> subscriptions = new ArrayList<>();
      for (final Class<? extends Identifiable> category : categories)
      {
        subscriptions.add(new CategorySubscription(category));
        logger.trace("RepositorySession {}: remove category subscription for {}", sessionId, category);
      }
      notification = removeSubscriptions(subscriptions);
    }
    finally
    {
      repository.getReadLock().unlock();
    }

    if (notification != null)
      notification.awaitCompletion();
  }

  /**
   * Add object interest for notifications of repository changes.
   *
   * @param category
   *             category of interest
   * @param ids
   *             IDs of specific objects to show interest in
   * @throws RXException 
   */
  public <Type extends Identifiable> void addIdInterest(final Class<Type> category,
                                                   final Collection<UUID> ids) throws RXException
  {
    if (notificationManager == null) {
      throw new IllegalStateException("Session does not have a listener");
    }

    Notification notification = null;
    logger.trace("RepositorySession {}: add subscription for category {} IDs {}", sessionId, category, ids);
    try
    {
      repository.getReadLock().lock();
      checkIfClosed();

      final List<IdSubscription<Type>> subscriptions = new ArrayList<>();
      for (final UUID id : ids)
        subscriptions.add(new IdSubscription<>(category, id));
      notification = addSubscriptions(subscriptions);
    }
    finally
    {
      repository.getReadLock().unlock();
    }

    if (notification != null)
      notification.awaitCompletion();
  }

  /**
   * Remove object interest for notifications of repository changes.
   *
   * @param category
   *             category of interest
   * @param ids
   *             IDs of specific objects to remove interest in
   * @throws RXException 
   */
  public <Type extends Identifiable> void removeIdInterest(final Class<Type> category,
                                                      final Collection<UUID> ids) throws RXException
  {
    if (notificationManager == null) {
      throw new IllegalStateException("Session does not have a listener");
    }

    Notification notification = null;
    logger.trace("RepositorySession {}: remove subscription for category {} IDs {}", sessionId, category, ids);
    try
    {
      repository.getReadLock().lock();
      checkIfClosed();

      final List<IdSubscription<Type>> subscriptions = new ArrayList<>();
      for (final UUID id : ids)
        subscriptions.add(new IdSubscription<>(category, id));
      notification = removeSubscriptions(subscriptions);
    }
    finally
    {
      repository.getReadLock().unlock();
    }

    if (notification != null)
      notification.awaitCompletion();
  }

  /**
   * Looks up the specified entry by ID. Logically deleted entries are
   * only returned if this session may view them.
   *
   * @param category
   *             category to look in
   * @param id
   *            ID of the entry to retrieve
   * @return requested entry (null if not found)
   * @throws RXException
   *             if read permission is denied
   */
  public @Nullable <Type extends Identifiable> Type getObject(final Class<Type> category,
                                                              final UUID id) throws RXException
  {
    try
    {
      repository.getReadLock().lock();
      checkIfClosed();

      Type entry = repository.getObject(category, id);

      // Only LogicallyDeletable entries can count as deleted.
      final boolean isDeleted = ((entry instanceof LogicallyDeletable)
                                      && ((LogicallyDeletable)entry).isDeleted());
      logger.trace("RespositorySession {}: getObject(category {}, ID {}) found {}, deleted={}",
        sessionId, category, id, entry, isDeleted);

      // A hidden deleted entry is reported exactly like a missing one, as null.
      if (!viewLogicallyDeletedObjects && isDeleted)
        entry = null;

      // A null entry passes the check, so a missing or hidden entry never raises a permission
      // error.
      validateRead(entry);
      return entry;
    }
    finally
    {
      repository.getReadLock().unlock();
    }
  }

  /**
   * Executes a query against the repository.
   *
   * @param query
   *             query object
   * @return query result (query specific)
   * @throws RXException
   */
  public @Nullable <Type> Type query(final RepositoryQuery<Type> query) throws RXException
  {
    // Runs before any lock is taken. A query that reports itself as updating gets the exclusive
    // write lock instead of the read lock.
    query.preExecute();

    final Lock whichLock = query.isUpdating() ? repository.getWriteLock()
                                              : repository.getReadLock();
    whichLock.lock();
    try
    {
      checkIfClosed();
      return query.execute(this);
    }
    finally
    {
      whichLock.unlock();
    }
  }

  /**
   * Execute a repository command.
   *
   * @param command
   *             command instance to execute
   * @throws RXException 
   */
  public void execute(final RepositoryCommand command) throws RXException
  {
    execute(Collections.singletonList(command));
  }

  /**
   * Executes a group of related commands as one repository transaction.
   *
   * @param commands
   *             commands to execute
   * @throws RXException 
   */
  public void execute(final List<? extends RepositoryCommand> commands) throws RXException
  {
    // Every command is pre-executed before the write lock is taken. A failure here throws before
    // any command reaches the repository.
    Notification notification = null;
    for (final RepositoryCommand command : commands)
      command.preExecute();

    try
    {
      repository.getWriteLock().lock();
      checkIfClosed();

      final RepositoryTransaction transaction = repository.execute(this,
                                                                   commands);
      if (notificationManager != null)
      {
        assert (subscriptionManager != null);
        // This session's own changes are queued here, because MyTransactionListener skips
        // transactions of its own session. The clone fixes which subscriptions filter this
        // notification.
        notification = notificationManager.add(transaction.getChanges(),
                                               subscriptionManager.clone());
      }


      // Reached only if the transaction did not throw. Each add records a matching remove. A later
      // remove of the same ID in this session drops that record, so close does not remove the
      // object again.
      if (removeOnCloseCommands != null)
      {
        for (final RepositoryCommand command : commands)
        {
          if (command instanceof AddObjectCommand)
          {
            final AddObjectCommand addCommand = ((AddObjectCommand) command);
            removeOnCloseCommands.put(addCommand.getId(),new RemoveObjectCommand(addCommand.getObject()));
          }
          else if (command instanceof RemoveObjectCommand)
          {
            final RemoveObjectCommand removeCommand = ((RemoveObjectCommand) command);
            removeOnCloseCommands.remove(removeCommand.getId());
          }
        }
      }
    }
    finally
    {
      repository.getWriteLock().unlock();
    }

    if (notification != null)
      notification.awaitCompletion();
  }

  /**
   * Close the repository session. This removes the subscriptions and, if requested,
   * the objects added by the client.
   */
  public void close()
  {
    final List<RepositoryCommand> commands = new ArrayList<>();

    try
    {
      // use a read lock so that we don't block other threads
      repository.getReadLock().lock();

      // Only the first call does anything; later calls find closed set and skip the whole block.
      if (!closed)
      {
        logger.trace("RepositorySession {}: closing",sessionId);
        // Once closed is set, every method that calls checkIfClosed fails with RXInternalError.
        closed = true;
        if (subscriptionManager != null)
          subscriptionManager = new SubscriptionManager();
        updateTransactionListener();

        // remove objects added by the client
        if (removeOnCloseCommands != null)
        {
          // Only the commands are collected under the read lock. They run after it is released,
          // under the write lock.
          commands.addAll(removeOnCloseCommands.values());
          removeOnCloseCommands.clear();
        }
      }
    }
    finally
    {
      repository.getReadLock().unlock();
    }


    if (!commands.isEmpty())
    {
      logger.debug("{}: Removing {} object(s) from the repository that were added by the client", this, commands.size());
      try
      {
        repository.getWriteLock().lock();
        // Calls the repository directly, not this session's execute, so the closed flag does not
        // block the cleanup.
        repository.execute(this,commands);
      }
      catch (RXException e)
      {
        // A failed cleanup is only logged; close never throws RXException.
        logger.warn(this + ": Caught exception removing objects added by client", e);
      }
      finally
      {
        repository.getWriteLock().unlock();
      }
    }
  }

  /**
   * Check to see if the session has been closed and throw an exception if it has.
   * This should be called with the repository lock held to guarantee it doesn't
   * get closed while the method is executing.
   *
   * @throws RXException
   */
  private void checkIfClosed() throws RXException
  {
    // Must be read while a repository lock is held, because close sets it under the read lock.
    if (closed)
      throw new RXException(new RXInternalError());
  }

  /**
   * Checks ACL to permission to read the specified object.
   *
   * @param object
   *             object in question (can be {@code null})
   * @throws RXException 
   */
  private void validateRead(final Identifiable object) throws RXException
  {
    // Only AccessControlled objects are checked; null and other objects always pass.
    if (object != null && object instanceof AccessControlled)
    {
      final RxAclElement acl = ((AccessControlled)object).getAcl();
      if (!acl.isReadPermitted(subject)) {
        throw new RXException(new PermissionDeniedError());
      }
    }
  }

  /**
   * Adds subscriptions and returns the current object state so that the client
   * can make sure they are in sync with the latest changes.
   * <p/>
   * <b>NOTE: Repository read lock must be held prior to calling this
   * method.</b>
   *
   * @param subscriptions
   *             subscriptions to add
   * @return notification of object states (empty if no changes)
   * @throws RXException 
   */
  private Notification addSubscriptions(final Collection<? extends RepositorySubscription> subscriptions) throws RXException
  {
    assert (notificationManager != null);
    assert (subscriptionManager != null);

    // Snapshot taken before adding, used to tell which objects the client has not already been
    // sent.
    final SubscriptionManager oldSubscriptionManager = subscriptionManager.clone();
    subscriptionManager.addSubscriptions(subscriptions);

    final Map<UUID,RepositoryChange> changes = new HashMap<>();
    final IdentifiableVisitor visitor = new IdentifiableVisitor()
    {
      @Override
      public void visit(final Identifiable object)
      {
        // Reported as an addition, with no old state, only if no earlier subscription covered it.
        // The map keyed by ID reports an object matched by several new subscriptions once.
        if (!oldSubscriptionManager.isSubscribed(object))
          changes.put(object.getId(),new RepositoryChange(null,
                                                                 object,
                                                                 RepositorySession.this));
      }
    };

    for (final RepositorySubscription subscription : subscriptions)
      subscription.visitObjects(this,visitor);

    updateTransactionListener();
    // Filtered against the subscriptions including the new ones, so the additions pass.
    return notificationManager.add(changes.values(),
                                   subscriptionManager.clone());
  }

  /**
   * Cancels subscriptions and returns the current object state so that the client
   * can make sure they are in sync with the latest changes.
   * <p/>
   * <b>NOTE: Repository read lock must be held prior to calling this
   * method.</b>
   *
   * @param subscriptions
   *             subscriptions to remove
   * @return notification of object states (empty if no changes)
   * @throws RXException 
   */
  private Notification removeSubscriptions(final Collection<? extends RepositorySubscription> subscriptions) throws RXException
  {
    assert (notificationManager != null);
    assert (subscriptionManager != null);

    final SubscriptionManager oldSubscriptionManager = subscriptionManager.clone();

    // Only subscriptions actually held are visited. Removing one that was never added yields no
    // change.
    final List<RepositorySubscription> subscriptionsRemoved = new ArrayList<>();
    for (RepositorySubscription subscription : subscriptions)
    {
      if (subscriptionManager.removeSubscription(subscription))
        subscriptionsRemoved.add(subscription);
    }

    final Map<UUID,RepositoryChange> changes = new HashMap<>();
    final IdentifiableVisitor visitor = new IdentifiableVisitor()
    {
      @Override
      public void visit(final Identifiable object)
      {
        assert (repository.isReadLockedByCurrentThread());

        // report the object as removed if no remaining subscription
        // still covers it
        if (!subscriptionManager.isSubscribed(object))
          changes.put(object.getId(),new RepositoryChange(object,
                                                                 null,
                                                                 RepositorySession.this));
      }
    };

    for (final RepositorySubscription subscription : subscriptionsRemoved)
      subscription.visitObjects(this, visitor);

    updateTransactionListener();
    // The old subscriptions are passed so the removal notices pass the filter of the subscriptions
    // that still covered those objects.
    return notificationManager.add(changes.values(),
                                   oldSubscriptionManager);
  }

  /**
   * Adds or removes the transaction listener based on whether or not we have interest in subscriptions.
   */
  private void updateTransactionListener()
  {
    // The repository listener is attached only while at least one subscription exists. With no
    // listener, or after close, it is detached.
    final boolean hasInterest = (subscriptionManager != null) && !subscriptionManager.isEmpty();
    if (hasInterest && transactionListener == null)
    {
      transactionListener = new MyTransactionListener();
      repository.addTransactionListener(transactionListener);
    }
    else if (!hasInterest && transactionListener != null)
    {
      repository.removeTransactionListener(transactionListener);
      transactionListener = null;
    }
  }

  /**
   * @see Object#toString()
   */
  @Override
  public String toString()
  {
    final StringBuilder buffer = new StringBuilder();

    buffer.append("RepositorySession[id=");
    buffer.append(sessionId);
    if (repositoryListener != null) {
      buffer.append("; listener=");
      buffer.append(ServiceDescription.get(repositoryListener));
    }
    buffer.append(']');

    return buffer.toString();
  }

  /**
   * Implementation of {@code TransactionListener} that just forwards changes that
   * didn't originate in this session to the client.
   */
  private class MyTransactionListener implements TransactionListener
  {
    @Override
    public void executed(final RepositoryTransaction transaction)
    {
      // Own transactions are skipped because execute already queued them with the transaction's
      // changes.
      if ((RepositorySession.this != transaction.getSession()) && (notificationManager != null))
      {
        assert (repository.isWriteLockedByCurrentThread());
        assert (subscriptionManager != null);
        // Called on the writing thread under the write lock. The returned notification is not
        // awaited here.
        notificationManager.add(transaction.getChanges(),
                                subscriptionManager.clone());
      }
    }
  }
}
