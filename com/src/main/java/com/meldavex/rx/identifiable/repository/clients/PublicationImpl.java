package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.Versioned;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.identifiable.repository.RepositoryScheduledExecutorService;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ChangeObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RemoveObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationCommunicationsException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.ServiceDescription;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.util.CompletedFuture;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.RXFuture;
import com.meldavex.rx.util.StaticScheduledExecutorService;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the object publications created by {@link RemoteRepositoryClient}.
 */
class PublicationImpl implements Publication {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Sentinel compared by identity in schedule(). When currentFuture is this object, no publisher
     * task is queued.
     */
    private static final ScheduledFuture<Void> completedFuture = new CompletedFuture<Void>(null);

    /**
     * Sets the delay before republication when publishing fails with a repository error.  Without
     * this delay, the publisher would repeatedly try to send an update and flood the log.
     */
    private static final int RETRY_DELAY_IN_SECONDS = 30;

    /**
     * Shared by all publications for periodic ticks and error retries. The task it runs only marks
     * a republication.
     */
    private static StaticScheduledExecutorService scheduledExecutorService = RepositoryScheduledExecutorService.getInstance();

    private final RemoteRepositoryClient repository;
    private final BeanSource source;
    private final long period;
    private final TimeUnit periodTimeUnit;

    private final RepositoryTime repositoryTime;

    /**
     * One-way. Once set, add(), update() and remove() throw and republication ticks are ignored.
     */
    private boolean closed;

    private IRepositorySession session;

    /**
     * publish means the bean should be in the repository. republish means a fresh copy should be
     * sent even though one is already there.
     */
    private boolean publish;
    private boolean republish;

    /**
     * Starts as the sentinel, so the first schedule() with a session submits the publisher.
     */
    private Future<Void> currentFuture = completedFuture;

    private Runnable scheduleRepublishTask = new ScheduleRepublish();

    /**
     * Non-null exactly while a periodic republication is scheduled.
     */
    private ScheduledFuture periodicFuture;

    /**
     * Creates a publication for a bean that is not yet in the repository.
     *
     * @param repository the repository to be published to
     * @param source the data from which the updates to publish are generated
     * @param period the republication period, or {@code 0} for no periodic republication
     * @param timeUnit the time unit of {@code period}
     * @param repositoryTime the converter from local time to repository time
     */
    PublicationImpl(RemoteRepositoryClient repository, BeanSource source, long period, TimeUnit timeUnit, RepositoryTime repositoryTime) {
        this.repository = repository;

        this.source = source;
        this.period = period;
        this.periodTimeUnit = timeUnit;

        this.repositoryTime = repositoryTime;
    }

    /**
     * Publishes the bean, tracking state so that future {@link #remove()} calls are routed properly.
     *
     * @return the Future representing the initial (or next) publication
     * @throws IllegalStateException if the publication has been closed or the bean is already in the repository
     * @see Publication#add()
     */
    @Override
    public synchronized Future<Void> add() throws IllegalStateException {
        if (closed) {
            throw new IllegalStateException("Publisher has been closed");
        }

        if (publish) {
            throw new IllegalStateException("Bean already in repository");
        }

        // Only the flag is set. Nothing is sent until a session exists, and without one the
        // returned future is the already-completed sentinel.
        publish = true;
        schedule();
        return currentFuture;
    }

    /**
     * Marks the bean for republication.
     *
     * @return the Future representing the next publication
     * @throws IllegalStateException if the publication has been closed or the bean is not in the repository
     * @see Publication#update()
     */
    @Override
    public synchronized Future<Void> update() throws IllegalStateException {
        if (closed) {
            throw new IllegalStateException("Publisher has been closed");
        }

        if (!publish) {
            throw new IllegalStateException("Bean not in repository");
        }

        republish = true;
        schedule();
        return currentFuture;
    }

    /**
     * Removes the bean from the repository.
     * <p/>
     * The call may return before the record has actually been sent to the remote repository.  Use the
     * {@link #synchronize()} method to ensure that all pending updates have been processed.
     *
     * @return a future that completes when the pending publication has been processed
     * @throws IllegalStateException if the publication has been closed or the bean is not in the repository
     * @see Publication#remove()
     */
    @Override
    public synchronized Future<Void> remove() throws IllegalStateException {
        if (closed) {
            throw new IllegalStateException("Publisher has been closed");
        }

        if (!publish) {
            throw new IllegalStateException("Bean not in repository");
        }

        // republish may still be true, but getCommand() ignores it once publish is false, so a
        // remove is generated.
        publish = false;
        schedule();
        return currentFuture;
    }

    /**
     * Schedules any pending publication and waits for it to complete.  Failures are logged, not thrown.
     *
     * @see Publication#synchronize()
     */
    @Override
    public void synchronize() {
        // RXFuture.getResult() contains RX-specific exception processing, so use that instead of the plain get() call.
        try {
            Future<Void> future;
            synchronized (this) {
                // Schedule first so flag changes made while nothing was queued get sent. Wait
                // outside the lock, because the publisher must take this monitor to run.
                schedule();
                future = currentFuture;
            }

            RXFuture.getResult(future);
        } catch (RXException e) {
            logger.debug("Failed to synchronize with the repository due to an RXException: ", e);
        }
    }

    /**
     * Removes the bean from the repository if it was published and releases the publication.  An exception
     * is never thrown.
     *
     * @see Publication#close()
     */
    @Override
    public void close() {
        boolean wasOpen;
        synchronized (this) {
            wasOpen = !closed;
            if (wasOpen) {
                // Flags are cleared before scheduling so the queued publisher generates a remove.
                // That run then sees closed and drops the session.
                closed = true;
                publish = false;
                republish = false;

                schedule();
            }
        }

        if (wasOpen) {
            // Outside the lock, and only on the first close, so unpublish() runs once.
            repository.unpublish(this);
        }
    }

    /**
     * Sets the repository session used for publication and schedules an update if it has changed.
     *
     * @param session the repository session, or {@code null} if there is none
     */
    synchronized void setRepositorySession(@Nullable IRepositorySession session) {
        // Compared by identity, so setting the same session again is a no-op. A null session
        // cancels periodic republication, and a queued run then sends nothing.
        if (this.session != session) {
            this.session = session;
            schedule();
        }
    }

    /**
     * Marks the current object to be republished from the bean source to the repository, if it is published.
     */
    private synchronized void scheduleRepublication() {
        // A late periodic or retry tick after close() or remove() is ignored.
        if (!closed && publish) {
            republish = true;
            schedule();
        }
    }

    /**
     * Submits the publisher to the repository executor if a session exists and nothing is pending, and
     * starts or cancels the periodic republication.
     */
    private synchronized void schedule() {
        try {
            // At most one publisher task is queued at a time. Calls made meanwhile share its
            // future, and the task reads the flags only when it runs.
            if (session != null && currentFuture == completedFuture) {
                currentFuture = repository.getExecutor().submit(publisher);
            }

            // A periodic task is started once, while a session exists and the publication is open.
            // cancel(false) lets a tick already running finish.
            if (session != null && !closed) {
                if (period > 0 && periodicFuture == null) {
                    periodicFuture = scheduledExecutorService.scheduleAtFixedRate(scheduleRepublishTask, period, period, periodTimeUnit);
                }
            } else if (periodicFuture != null) {
                periodicFuture.cancel(false);
                periodicFuture = null;
            }
        } catch (NotRunningException e) {
            logger.debug("Failed to schedule repository update due to exception: ", e);
        } catch (RejectedExecutionException e) {
            logger.debug("Failed to schedule repository update due to exception: ", e);
        }
    }

    /**
     * Returns the command necessary to update the repository based on the publication and bean state.
     *
     * @param publish if {@code true}, indicates the bean must be in the repository
     * @param republish if {@code true}, indicates the bean must be republished, or
     *                  {@code false} if another copy of the same bean must not be sent to the repository
     * @param current the bean most recently pushed to the repository, or {@code null} if nothing has yet been
     *                published
     * @param source the bean source from which new beans are taken
     * @param repositoryTime the converter from local time to repository time
     * @return the command that must be sent to the repository, or {@code null} if no changes are required
     */
    @Nullable
    private static RepositoryCommand getCommand(boolean publish, boolean republish, Identifiable current, BeanSource source, RepositoryTime repositoryTime) {
        RepositoryCommand command = null;

        /*
         * Conditions                                               Generated Command
         * -------------------------------------                    ---------------------
         * (not publishing) and (object does not exist)             (none)
         * (not publishing) and (object exists)                     removed
         * (publishing) and (object does not exist)                 added
         * (publishing) and (object exists) and (republish)         changed
         * (publishing) and (object exists) and (!republish)        (none)
         */
        if (publish && current == null) {
            // A fresh add asks for version 0. If getBean returns null, nothing is sent and the
            // next run tries the add again.
            Identifiable newObject = source.getBean(0, repositoryTime);
            if (newObject != null) {
                command = new AddObjectCommand(newObject);
            }
        } else if (!publish && current != null) {
            command = new RemoveObjectCommand(current);
        } else if (publish && republish) {
            // Pass the current version, or -1 if the bean is not versioned.
            int version = current instanceof Versioned ? ((Versioned)current).getVersion() : -1;
            Identifiable newObject = source.getBean(version, repositoryTime);
            if (newObject != null) {
                command = new ChangeObjectCommand(newObject);
            }
        }

        return command;
    }

    /**
     * Publishes the pending change.  Tracks the session and bean of the last successful publication
     * to decide which command to send.
     */
    private final Callable<Void> publisher = new Callable<Void>() {

        private IRepositorySession currentSession;
        private Identifiable currentBean;

        @Override
        public synchronized Void call() {
            boolean myPublish;
            boolean myRepublish;

            IRepositorySession mySession;

            synchronized (PublicationImpl.this) {
                myPublish = publish;
                myRepublish = republish;

                mySession = session;

                // The future and republish flag are reset before sending. Changes made during the
                // send then queue another run instead of being folded into this one.
                currentFuture = completedFuture;
                republish = false;

                // After close, dropping the session makes later schedule() calls submit nothing
                // and cancel the periodic task.
                if (closed) {
                    session = null;
                }
            }

            /*
             * If the session has changed from the session under which the currentBean was published,
             * the current bean is discarded so that a new one is generated.
             */
            if (currentSession != mySession) {
                // A new session starts from no current bean. If still publishing, the next command
                // is an add on that session.
                currentBean = null;
                currentSession = null;
            }

            /*
             * If a session exists, send the command required to update the repository.  Exceptions are logged;
             * repository errors additionally schedule a delayed republication.
             */
            if (mySession != null) {
                // call() is synchronized on the Callable, so runs never overlap. currentBean and
                // currentSession are touched only inside it.
                RepositoryCommand command = getCommand(myPublish, myRepublish, currentBean, source, repositoryTime);
                if (command != null) {
                    try {
                        publish(mySession, command);

                        // Update what's current only if the publish was successful.
                        updateCurrentSessionAndBean(command);
                        // Record the session the command was actually sent on.
                        currentSession = mySession;
                    } catch (InvocationCommunicationsException e) {
                        if (logger.isDebugEnabled()) {
                            LogUtil.debug(logger, "Failed to publish " + command + " via " + ServiceDescription.get(mySession) + " due to a communications error: ", Level.FATAL, e);
                        }

                        // No republication is scheduled for communications errors.
                    } catch (InvocationException e) {
                        logger.error("Failed to publish " + command + " via " + ServiceDescription.get(mySession) + " due to an unexpected InvocationException: ", e);
                    } catch (RXException e) {
                        // Retry after a delay.
                        LogUtil.warn(logger, "Failed to publish " + command + " via " + ServiceDescription.get(mySession) + " due to a repository error: ", Level.WARN, e);
                        // Only repository errors retry, after 30 seconds. The retry only marks a
                        // republication, which is ignored if the publication was closed or removed
                        // by then.
                        scheduledExecutorService.schedule(scheduleRepublishTask, RETRY_DELAY_IN_SECONDS, TimeUnit.SECONDS);
                    } catch (Throwable e) {
                        // Logic error; log it so it isn't lost.
                        logger.error("Failed to publish " + command + " via " + ServiceDescription.get(mySession) + " due to an unexpected exception: ", e);
                    }
                }
            }

            return null;
        }

        /**
         * Sends the command to the repository session.
         *
         * @throws RXException if the repository reports an error
         * @throws InvocationException if the invocation fails
         */
        private void publish(IRepositorySession session, RepositoryCommand command) throws RXException, InvocationException {
            logger.trace("Sending: {}", command);
            session.execute(Collections.singletonList(command));
        }

        /**
         * Updates the current session and bean variables once the command has been executed successfully.
         *
         * @param command the most recent command
         */
        private synchronized void updateCurrentSessionAndBean(RepositoryCommand command) {
            // Now that the command has executed, update our session and current bean.
            synchronized (PublicationImpl.this) {
                currentSession = session;
            }
            // currentBean mirrors what the repository now holds. On failure this is skipped, so
            // the next run regenerates a command from the old state.
            if (command instanceof RemoveObjectCommand) {
                currentBean = null;
            } else if (command instanceof ChangeObjectCommand) {
                currentBean = ((ChangeObjectCommand)command).getObject();
            } else if (command instanceof AddObjectCommand) {
                currentBean = ((AddObjectCommand)command).getObject();
            }
        }
    };

    private class ScheduleRepublish implements Runnable {
        @Override
        public void run() {
            scheduleRepublication();
        }
    }
}
