package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a generic mechanism for subscribing to repository events for a specific type of repository bean
 * (members of a category) or a specific repository bean (specific member of a category) without having
 * to implement the {@code BeanSink} directly.
 * <p>
 * Subclasses are notified of repository events via the
 * {@link #objectAdded(Identifiable)},
 * {@link #objectChanged(Identifiable)}, and
 * {@link #objectRemoved(Identifiable)} methods.
 * <p>
 * Interaction with the object doesn't start until the {@link #subscribe()} method is called.
 * The {@link #unsubscribe()} method terminates the subscription.
 *
 * @param <Type> the type of object that the repository subscriber refers to
 */
public abstract class BeanSubscriber<Type extends Identifiable> {
    private static final Logger logger = LogManager.getLogger();

    private final RepositoryClient repository;

    private final Class<Type> category;

    @Nullable
    private final UUID id;

    private final BeanSink<Type> sink;

    private Subscription subscription;

    /**
     * Constructor plus category.  Methods from the {@link BeanSink} interface are called with objects of a
     * particular category.
     *
     * @param repository the repository to be subscribed to
     * @param category the category to watch
     */
    public BeanSubscriber(RepositoryClient repository, Class<Type> category) {
        // MyBeanSink is an inner class, so events reach this instance's overridable methods. It is
        // created once here, so every later subscription of this instance uses the same sink.
        this.sink = new MyBeanSink();
        this.repository = repository;
        this.category = category;
        // A null id makes subscribe() watch the whole category instead of one object.
        this.id = null;
    }

    /**
     * Constructor plus category and object id.  Methods from the {@link BeanSink} interface are called with
     * the object identified by the specified category and id.
     *
     * @param repository the repository to be subscribed to
     * @param category the object category
     * @param id the object id
     */
    public BeanSubscriber(RepositoryClient repository, Class<Type> category, UUID id) {
        // Same sink setup as the category constructor. The non-null id selects the single-object
        // subscribe overload.
        this.sink = new MyBeanSink();
        this.repository = repository;
        this.category = category;
        this.id = id;
    }

    /**
     * Starts the repository subscription without waiting for subscription to complete.
     *
     * @throws IllegalStateException if the subscriber is already subscribed
     */
    public final void subscribe() throws IllegalStateException {
        subscribe(false);
    }

    /**
     * Starts the repository subscription.
     *
     * @param waitForSubscription if {@code true} the method synchronizes with the repository after subscribing;
     *                            otherwise, the method returns immediately after the subscription has started
     *
     * @throws IllegalStateException if the subscriber is already subscribed
     */
    public final void subscribe(boolean waitForSubscription) throws IllegalStateException {
        // Subscribe to the repository
        synchronized (this) {
            // Only a live subscription blocks this. After unsubscribe() clears the field,
            // subscribe() can be called again.
            if (subscription != null) {
                // Already subscribed
                throw new IllegalStateException("Already connected");
            }

            if (id != null) {
                // Subscribe to a specific object.
                subscription = repository.subscribe(category, id, sink);
            } else {
                // Subscribe to all objects in a category.
                subscription = repository.subscribe(category, sink);
            }
        }

        // Synchronization is done outside of the synchronized block to avoid holding this lock while waiting.
        if (waitForSubscription) {
            synchronize();
        }
    }

    /**
     * Unsubscribes from the repository.
     */
    public final synchronized void unsubscribe() {
        // Calling this twice, or before subscribe(), does nothing.
        if (subscription != null) {
            subscription.close();
            subscription = null;
        }
    }

    /**
     * Synchronizes the repository, ensuring that all repository events have been
     * processed by the time this method returns.  If called before {@link #subscribe()}, the call
     * is ignored.
     */
    public final void synchronize() {
        // Copy the reference under the lock, then call the blocking synchronize() without holding
        // this monitor. A concurrent unsubscribe() may close the copied subscription while it is
        // in use.
        Subscription subscription;
        synchronized (this) {
            subscription = this.subscription;
        }

        if (subscription != null) {
            subscription.synchronize();
        } else {
            logger.debug("Skipping repository synchronize() due to lack of subscription");
        }
    }

    /**
     * Called whenever an object in the subscribed category is added to the repository.
     *
     * @param object the object that was added to the repository
     */
    protected void objectAdded(Type object) {
        // The default handlers only trace-log. Subclasses override the events they care about.
        logger.trace("Object added: {}", object);
    }

    /**
     * Called whenever an object in the subscribed category is changed in the repository.
     *
     * @param object the object that was changed in the repository
     */
    protected void objectChanged(Type object) {
        logger.trace("Object changed: {}", object);
    }

    /**
     * Called whenever an object in the subscribed category is removed from the repository.
     *
     * @param object the object that was removed from the repository
     */
    protected void objectRemoved(Type object) {
        logger.trace("Object removed: {}", object);
    }

    /**
     * Routes {@code BeanSink} events to the {@link BeanSubscriber}
     */
    private class MyBeanSink implements BeanSink<Type> {
        @Override
        public void added(Type object) {
            objectAdded(object);
        }

        @Override
        public void updated(Type object) {
            objectChanged(object);
        }

        @Override
        public void removed(Type object) {
            objectRemoved(object);
        }
    }
}
