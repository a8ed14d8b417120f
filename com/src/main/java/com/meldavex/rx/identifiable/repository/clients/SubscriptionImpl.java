/*
 * Buffers repository events for one subscription and delivers them to a BeanSink. When addEvent
 * starts a new list, it submits one delivery task to the repository executor. That task, or
 * synchronize on the caller's thread, swaps the list out under the lock and calls added, updated
 * or removed on the sink for each event. Every delivery runs through one synchronized Runnable, so
 * two flushes never overlap.
 */
package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.repository.event.ObjectAddedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectChangedEvent;
import com.meldavex.rx.identifiable.repository.event.ObjectRemovedEvent;
import com.meldavex.rx.identifiable.repository.event.RepositoryEvent;
import com.meldavex.rx.service.state.NotRunningException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

abstract class SubscriptionImpl<Type extends Identifiable> implements Subscription {
    private static final Logger logger = LogManager.getLogger();

    protected final RemoteRepositoryClient repository;
    private final BeanSink<Type> sink;

    /**
     * Null means no batch is pending and no delivery task is queued; a non-null list already has a
     * task, so later events only join it.
     */
    @Nullable
    private List<RepositoryEvent> events;

    SubscriptionImpl(RemoteRepositoryClient repository, BeanSink<Type> sink) {
        this.repository = repository;
        this.sink = sink;
    }

    @Override
    public void synchronize() {
        // The repository is synchronized first, so the flush that follows drains whatever was
        // queued by then.
        repository.synchronize();
        flushEvents();
    }

    /**
     * Delivers all queued events to the sink on the calling thread.
     */
    void flushEvents() {
        fireEvents.run();
    }

    synchronized void addEvent(RepositoryEvent event) {
        if (events == null) {
            events = new ArrayList<RepositoryEvent>();

            // If submission fails, the list stays non-null, so events keep piling up until a
            // synchronize call flushes them.
            try {
                repository.getExecutor().submit(fireEvents);
            } catch (NotRunningException e) {
                // Ignore; executor just won't handle event.
                logger.debug("Dropping subscription event due to executor shutdown: {}", event);
            } catch (RejectedExecutionException e) {
                // Ignore; executor just won't handle event.
                logger.debug("Dropping subscription event due to executor shutdown: {}", event);
            }
        }
        events.add(event);
    }

    private void fireEvents() {
        List<RepositoryEvent> events;

        // Taking the list and nulling the field under the lock lets the next addEvent start a
        // fresh batch, while this batch is delivered without holding the subscription lock.
        synchronized (this) {
            events = this.events;

            this.events = null;
        }

        if (events != null) {
            for (RepositoryEvent event : events) {
                fireEvent(event);
            }
        }
    }

    /**
     * Events of any other type are dropped without notice.
     */
    private void fireEvent(RepositoryEvent event) {
        //noinspection unchecked
        if (event instanceof ObjectAddedEvent) {
            sink.added((Type)event.getObject());
        } else if (event instanceof ObjectChangedEvent) {
            sink.updated((Type)event.getObject());
        } else if (event instanceof ObjectRemovedEvent) {
            sink.removed((Type)event.getObject());
        }
    }

    /**
     * Locking this Runnable rather than the subscription serialises executor and flushEvents
     * deliveries without blocking addEvent.
     */
    private final Runnable fireEvents = new Runnable() {
        @Override
        public synchronized void run() {
            fireEvents();
        }
    };
}
