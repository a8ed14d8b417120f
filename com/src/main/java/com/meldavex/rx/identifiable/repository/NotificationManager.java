package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.repository.event.RepositoryEvent;
import com.meldavex.rx.identifiable.repository.subscription.SubscriptionManager;
import com.meldavex.rx.rmi2.InvocationCommunicationsException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.InvocationTimeoutException;
import com.meldavex.rx.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class that manages the delivery of change notifications to a single IRepositorySession.
 * Scheduled tasks should be run on the specified executor service. 
 *
 */
final class NotificationManager {

  private static final Logger logger = LogManager.getLogger();
  private final RepositorySession session;
  private final IRepositoryListener listener;
  private final Executor executor;

  @NotNull
  private final Lock notificationLock = new ReentrantLock();
  /**
   * The flag and the queue are guarded by notificationLock; together they keep at most one
   * notifier task per manager.
   */
  private boolean notificationScheduled;
  private final Queue<Notification> notificationQueue = new LinkedList<>();

  /**
   * Constructor.
   *
   * @param session Repository session object
   * @param listener Client (listener) object used to process server events.
   * @param executor Scheduler for server initiated work items on the specified client object.
   */
  NotificationManager(RepositorySession session, IRepositoryListener listener, Executor executor) {
    this.session = session;
    this.listener = listener;
    this.executor = executor;
  }

  /**
   * Adds the specified list of repository changes to the queue of pending notifications to be delivered to the client.
   * The returned Notification object can be queried to determine when the notification operation has completed. If
   * a scheduled notification task is not already running then a new task is scheduled on the configured executor.
   */
  public Notification add(Collection<RepositoryChange> changes, SubscriptionManager subscriptionManager) {
    notificationLock.lock();
    try {
      final Notification notification = new Notification(session, changes, subscriptionManager);
      notificationQueue.add(notification);
      // The flag is set before execute so concurrent adds do not schedule a second task.
      if (!notificationScheduled) {
        notificationScheduled = true;
        executor.execute(notifier);
      }
      return notification;
    } finally {
      notificationLock.unlock();
    }
  }

  /**
   * Background task used to coalesce pending notifications into fewer server "events" and deliver them to the
   * listener. The task reschedules itself while notifications remain queued.
   */
  @Nullable
  private final Runnable notifier = new Runnable() {
    @Override
    public void run() {

      // Collect as many notifications as possible before attempting to deliver them
      final List<Notification> notifications = new ArrayList<>();
      notificationLock.lock();
      try {

        // Get the oldest notification (if there is one)
        final Notification notification = notificationQueue.poll();
        if (notification != null) {
          notifications.add(notification);

          // Only coalesce notifications that contain no changes by the current session and
          // that share the same subscription manager
          if (!notification.containsChangesBySession()) {
            // Merging stops at the first unsuitable entry rather than skipping it, so queue order
            // is kept.
            while (!notificationQueue.isEmpty()
                && !notificationQueue.peek().containsChangesBySession()
                && notificationQueue.peek().getSubscriptionManager().equals(notification.getSubscriptionManager()))
            {
              notifications.add(notificationQueue.remove());
            }
          }
        }
      } finally {
        notificationLock.unlock();
      }

      // Attempt to deliver notification(s)
      try {
        // Delivery happens outside the lock so add is never blocked by the remote call.
        if (!notifications.isEmpty()) {
          final List<RepositoryEvent> events = createObjectEvents(notifications);
          if (events != null) {
            logger.trace("Notifying {}: {}", session, events);
            listener.objectsUpdated(events);
          }
        }
      } catch (InvocationCommunicationsException e) {
        if (logger.isDebugEnabled()) {
          LogUtil.debug(logger, "Closing " + session + " due to a communications error: ", Level.TRACE, e);
        }
        session.close();
      } catch (InvocationTimeoutException e) {
        // Warn and move on
        logger.warn("Communications timeout: {}", e.toString());
      } catch (InvocationException e) {
        logger.error("Closing " + session + " due to unexpected InvocationException: ", e);
        session.close();
      } catch (Throwable e) {
        logger.error("Closing " + session + " due to unexpected exception: ", e);
        session.close();
      } finally {
        // Completed in finally so awaitCompletion callers are released even when delivery fails.
        for (final Notification notification : notifications) {
          notification.complete();
        }
      }

      // If there are more pending notifications then schedule another active task, otherwise mark
      // notification as no longer scheduled so we can get another task scheduled later if necessary.
      notificationLock.lock();
      try {
        // Checked under the same lock as add, so a notification queued during delivery always gets
        // a task.
        if (!notificationQueue.isEmpty()) {
          executor.execute(this);
        } else {
          notificationScheduled = false;
        }
      } finally {
        notificationLock.unlock();
      }
    }
  };

  /**
   * Creates a list of events from the list of notifications to be delivered to the client and removes duplication. When
   * there is more than one notification, their changes are combined into a new Notification for the session.
   */
  @Nullable
  private List<RepositoryEvent> createObjectEvents(List<Notification> notifications) {

    // Get the object events contained in a single notification
    if (notifications.size() == 1) {
      return notifications.get(0).createObjectEvents();
    }

    if (!notifications.isEmpty()) {

      // Combine the notifications to eliminate things like adding an object and then immediately removing it
      final Map<UUID, RepositoryChange> changes = new HashMap<>();
      for (final Notification notification : notifications) {
        for (final RepositoryChange change : notification.getChanges()) {
          final UUID id = change.getId();
          final RepositoryChange oldChange = changes.get(id);
          final RepositoryChange newChange = coalesceChanges(oldChange, change);
          if (newChange != null) {
            changes.put(id, newChange);
          } else {
            changes.remove(id);
          }
        }
      }

      // All merged notifications share an equal subscription manager, so the first one's is used.
      final Notification notification = new Notification(session, changes.values(), notifications.get(0).getSubscriptionManager());
      return notification.createObjectEvents();
    }
    return null;
  }

  /**
   * Coalesces a new repository change with an older one for the same object. Changes made by this session
   * cannot be coalesced.
   */
  @Nullable
  private <Type extends Identifiable> RepositoryChange<Type> coalesceChanges(RepositoryChange<Type> oldChange, RepositoryChange<Type> newChange) {
    // Throws IllegalArgumentException if either change belongs to this session; the notifier never
    // merges those.
    if (oldChange != null) {
      if (oldChange.getSession() == this.session || newChange.getSession() == this.session) {
        throw new IllegalArgumentException("Cannot coalesce changes involving this session");
      }
      // Otherwise the result runs from the first old object to the last new one: a change then a
      // remove gives a remove.
      if (oldChange.getOldObject() == null && newChange.getNewObject() == null) {
        // Object was added and then removed; the changes cancel out
        return null;
      }
      // Combine the changes into a single change
      return new RepositoryChange<>(
          oldChange.getOldObject(), newChange.getNewObject(), null,
          false, false, false);
    }
    // The first change seen for an id is kept as it is.
    return newChange;
  }
}
