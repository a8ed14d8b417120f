package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.AccessControlled;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.repository.event.ObjectAddedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectChangedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectRemovedEvent;
import com.meldavex.rx.identifiable.repository.event.RepositoryEvent;
import com.meldavex.rx.identifiable.repository.subscription.SubscriptionManager;
import com.meldavex.rx.util.Time;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A collection of changes to be delivered to listeners for an IRepositorySession.
 */
final class Notification {

  private static final Logger logger = LogManager.getLogger();
  private final RepositorySession session;
  private final Collection<RepositoryChange> changes;
  private final SubscriptionManager subscriptionManager;
  /**
   * Set by complete and read in awaitCompletion, both while holding this object's monitor.
   */
  private volatile boolean completed;

  Notification(
      RepositorySession session,
      Collection<RepositoryChange> changes,
      SubscriptionManager subscriptionManager)
  {
    this.session = session;
    this.changes = changes;
    this.subscriptionManager = subscriptionManager;
  }

  /**
   * Returns the session that created this notification.
   */
  public RepositorySession getSession() {
    return session;
  }

  /**
   * Returns the changes contained in this notification.
   */
  public Collection<RepositoryChange> getChanges() {
    return changes;
  }

  /**
   * Returns the SubscriptionManager that keeps track of what each listener is interested in.
   */
  public SubscriptionManager getSubscriptionManager() {
    return subscriptionManager;
  }

  /**
   * Returns true if any of the changes in the notification are associated with the session
   * that created the notification.
   */
  public boolean containsChangesBySession() {
    for (final RepositoryChange change : changes) {
      // Compares by identity, so only this exact session object counts.
      if (change.getSession() == this.session) {
        return true;
      }
    }
    return false;
  }

  /**
   * Converts the collection of repository changes into a list of events.
   */
  @Nullable
  public List<RepositoryEvent> createObjectEvents() {
    // Stays null, not empty, when no change yields an event; the notifier then skips the call to
    // the listener.
    List<RepositoryEvent> events = null;
    for (final RepositoryChange change : changes) {
      final RepositoryEvent event = createObjectEvent(change);
      if (event != null) {
        if (events == null) {
          events = new ArrayList<>();
        }
        events.add(event);
      }
    }
    return events;
  }

  /**
   * Waits, for up to 15 seconds, for a notification performed on a separate thread to complete.
   */
  public void awaitCompletion() {
    // The 15000 ms deadline is fixed at entry; each wait uses only the remaining time, so a wake
    // after 4000 ms waits 11000 more. Spurious wake-ups just loop.
    boolean interrupted = false;
    long nowTime = Time.milliTime();
    long endTime = nowTime + 15000L;
    synchronized (this) {
      while (!completed && !interrupted && nowTime < endTime) {
        try {
          wait(endTime - nowTime);
          if (!completed) {
            nowTime = Time.milliTime();
          }
        } catch (InterruptedException ignore) {
          interrupted = true;
        }
      }
      if (!completed) {
        logger.warn(
            "{} while waiting for an update notification to be delivered for {}",
            interrupted ? "Interrupted" : "Timed out",
            session.toString());
      }
    }
    // The InterruptedException was swallowed inside the loop; the thread's interrupt status is
    // restored after leaving the monitor.
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Notifies any and all active threads that this notification has been "completed."
   */
  public synchronized void complete() {
    // The flag is set under the monitor before notifyAll, so a waiter cannot check it and then
    // miss the wake-up.
    completed = true;
    notifyAll();
  }

  @Nullable
  private RepositoryEvent createObjectEvent(@NotNull RepositoryChange change) {

    RepositoryEvent event = null;
    // Events follow visibility, not the raw change: becoming visible is an add, becoming hidden is
    // a remove, and a change visible on neither side yields null.
    if (change.getOldObject() == null) {
      // Created new object
      if (isVisibleToClient(change.getNewObject())) {
        event = new ObjectAddedEvent(change.getNewObject(), change.isSelfInduced(session));
      }
    } else if (change.getNewObject() == null) {
      // Removing object
      if (isVisibleToClient(change.getOldObject())) {
        event = new ObjectRemovedEvent(change.getOldObject(), change.isSelfInduced(session));
      }
    } else {
      final boolean oldVisible = isVisibleToClient(change.getOldObject());
      final boolean newVisible = isVisibleToClient(change.getNewObject());

      if (oldVisible && newVisible) {
        // A change to an object that the client already has
        event = new ObjectChangedEvent(change.getNewObject(), change.isSelfInduced(session));
      } else if (oldVisible) {
        // An object is no longer viewable by the client
        event = new ObjectRemovedEvent(change.getOldObject(), change.isSelfInduced(session));
      } else if (newVisible) {
        // An object is now viewable by the client
        event = new ObjectAddedEvent(change.getNewObject(), change.isSelfInduced(session));
      }
    }

    return event;
  }

  private boolean isVisibleToClient(Identifiable object) {
    // Objects that are not AccessControlled skip the ACL check; only the subscription decides for
    // them.
    if (object instanceof AccessControlled) {
      final RxAclElement acl = ((AccessControlled) object).getAcl();
      if (!acl.isReadPermitted(session.getSubject())) {
        return false;
      }
    }

    return subscriptionManager.isSubscribed(object);
  }
}
