/*
 * A server channel with no socket of its own. Connections for its virtual port arrive through
 * accept(PendingConnection) and wait in a queue until accept() takes them, accepts them on the
 * current executor and decorates them. While an acceptor is set, the server is open and the queue
 * is not empty, one DoAcceptableNotify task stays scheduled to call onAcceptable, and it
 * reschedules itself until the queue drains. The executor can be swapped, so notifications and
 * close events check the executor thread, and notifyLock keeps a swap from interleaving with them.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.ServerListener;
import com.meldavex.rx.nio.channel.ChannelAcceptor;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.PrefixLogger;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class VirtualServer implements NioServerChannel
{
    /**
     * This counter is shared by every instance, so names are unique within the process, for
     * example VirtualServerChannel-1, then VirtualServerChannel-2.
     */
    @NotNull
    private static final AtomicInteger nextConnectionId = new AtomicInteger(1);

    private final NioChannelDecoratorFactory channelDecoratorFactory;

    private final VirtualChannelAddress address;

    private final String name;

    private final PrefixLogger logger;

    /**
     * Guarded by the server's monitor. Connections queue here in arrival order, and accept()
     * removes the oldest one first.
     */
    private final List<PendingConnection> pendingConnections = new ArrayList<PendingConnection>();

    /**
     * Copy-on-write, so fireClosed can iterate over the listeners while other threads add or
     * remove them.
     */
    private final List<ServerListener> listeners = new CopyOnWriteArrayList<ServerListener>();

    @Nullable
    private NioExecutor executor;

    /**
     * Held while notifying and while swapping the executor, so a notification or a close event
     * never runs halfway through a swap.
     */
    private final ReentrantLock notifyLock = new ReentrantLock();

    private ChannelAcceptor acceptor;

    /**
     * At most one acceptable notification is pending at a time; null means none is scheduled.
     */
    @Nullable
    private Future<Void> acceptableNotificationTask;

    private boolean closed;

    VirtualServer(NioExecutor executor, NioChannelDecoratorFactory channelDecoratorFactory, VirtualChannelAddress address)
    {
        this.executor = executor;
        this.address = address;
        this.channelDecoratorFactory = channelDecoratorFactory;

        this.name = "VirtualServerChannel-" + nextConnectionId.getAndIncrement();
        this.logger = new PrefixLogger(LogManager.getLogger(getClass().getName()), name + " - ");

        // Registers the server as an envelope source; setExecutor moves this registration and
        // close removes it.
        executor.addEnvelopeSource(this);

        if (logger.isDebugEnabled()) {
            logger.debug(this.getDescription());
        }
    }

    public int getVirtualPort()
    {
        return this.address.getVirtualPort();
    }

    public void accept(PendingConnection connection)
    {
        boolean reject = false;

        synchronized (this) {
            if (!this.closed) {
                this.pendingConnections.add(connection);
                scheduleAcceptableNotification();
            } else {
                reject = true;
            }
        }

        // The refusal happens outside the monitor, so refuse never runs while the server is
        // locked.
        if (reject) {
            connection.refuse();
        }
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getDescription()
    {
        return name + " <=> " + address;
    }

    @Override
    public VirtualChannelAddress getLocalAddress()
    {
        return this.address;
    }

    @Override
    public synchronized NioExecutor getExecutor()
    {
        return executor;
    }

    @Override
    public void setExecutor(NioExecutor executor)
    {
        if (executor == null) {
            throw new NullPointerException();
        }
        notifyLock.lock();
        try {
            synchronized (this) {
                // Clearing the acceptor first cancels any notification pending on the old
                // executor; notifications resume only when an acceptor is set again.
                setAcceptorImpl(null);
                NioExecutor oldExecutor = this.executor;
                this.executor = executor;
                // Adding the server to the new executor before removing it from the old one keeps
                // it registered with at least one executor throughout the swap.
                executor.addEnvelopeSource(this);
                oldExecutor.removeEnvelopeSource(this);
            }
        } finally {
            notifyLock.unlock();
        }
    }


    @Override
    public synchronized void setAcceptor(ChannelAcceptor acceptor) throws ClosedChannelException
    {
        if (closed) {
            throw new ClosedChannelException();
        }
        setAcceptorImpl(acceptor);
    }

    private synchronized void setAcceptorImpl(@Nullable ChannelAcceptor acceptor)
    {
        if (this.acceptor != acceptor) {
            if (acceptor != null) {
                logger.trace("Set client accept interest");
            } else {
                logger.trace("Unset client accept interest");
            }

            this.acceptor = acceptor;
            scheduleAcceptableNotification();
        }
    }

    @Override
    @Nullable
    public NioChannel accept() throws IOException
    {
        PendingConnection connection = null;

        synchronized (this) {
            if (closed) {
                throw new ClosedChannelException();
            }
            if (!this.pendingConnections.isEmpty()) {
                connection = this.pendingConnections.remove(0);
            }
        }

        if (connection != null) {
            // The connection is accepted outside the monitor on the current executor. If that
            // yields a null channel, this method returns null, just as it does for an empty queue.
            NioChannel channel = connection.accept(getExecutor());
            if (channel != null) {
                return channelDecoratorFactory.decorate(channel, false);
            }
        }

        return null;
    }

    @Override
    public synchronized boolean isOpen()
    {
        return !closed;
    }

    @Override
    public void close()
    {
        List<PendingConnection> connections = new ArrayList<PendingConnection>();

        synchronized (this) {
            // Only the first close acts, and later calls do nothing. The closed event is queued on
            // the executor rather than fired here, so listeners run on the executor thread.
            if (!closed) {
                closed = true;
                executor.execute(new FireClosed());
                executor.removeEnvelopeSource(this);
                connections.addAll(pendingConnections);
                pendingConnections.clear();
            }
        }

        // Connections still queued are refused outside the monitor, after closed is already set,
        // so accept(PendingConnection) cannot queue new ones meanwhile.
        for (PendingConnection connection : connections) {
            connection.refuse();
        }
    }

    private synchronized void scheduleAcceptableNotification()
    {
        // For example, with an acceptor set, the server open, one connection pending and no task,
        // a new task is submitted. If the acceptor is then cleared, notify becomes false and the
        // pending task is cancelled without interrupting it.
        boolean notify = this.acceptor != null && !closed && !this.pendingConnections.isEmpty();

        if (notify && this.acceptableNotificationTask == null) {
            logger.trace("Scheduling acceptable notification");

            acceptableNotificationTask = executor.submit(new DoAcceptableNotify(), null);
        } else if (!notify && this.acceptableNotificationTask != null) {
            logger.trace("Canceling acceptable notification");

            acceptableNotificationTask.cancel(false);
            acceptableNotificationTask = null;
        } else if (this.acceptableNotificationTask != null) {
            logger.trace("Acceptable notification already scheduled");
        } else if (this.acceptor == null) {
            logger.trace("Acceptable notification not scheduled: Client does not have accept interest");
        } else if (closed) {
            logger.trace("Acceptable notification not scheduled: Server closed");
        } else if (pendingConnections.isEmpty()) {
            logger.trace("Acceptable notification not scheduled: No pending connections");
        } else {
            logger.trace("Acceptable notification not scheduled: Unexpected reason");
        }
    }

    private class DoAcceptableNotify implements Runnable
    {
        @Override
        public void run()
        {
            doAcceptableNotify();
        }

        @Override
        public String toString()
        {
            return "DoAcceptableNotify[channel=" + getName() + "]";
        }
    }

    private void doAcceptableNotify()
    {
        notifyLock.lock();

        try {
            ChannelAcceptor acceptor;
            NioExecutor executor;

            synchronized (this) {
                acceptor = this.acceptor;
                executor = this.executor;
                // Clearing the task field under the monitor before notifying lets
                // scheduleAcceptableNotification submit a fresh task after onAcceptable.
                acceptableNotificationTask = null;
            }

            // A task submitted to an old executor can still run after setExecutor; this check
            // drops it, since setExecutor cleared the acceptor.
            if (!executor.isExecutorThread()) {
                logger.debug("Skipping onAcceptable() notification due to a change in the executor");

            } else if (acceptor == null) {
                logger.debug("Skipping onAcceptable() notification due to null acceptor");

            } else {
                logger.trace("Notifying the client that server channel is acceptable");

                acceptor.onAcceptable();
                // Rescheduling after each onAcceptable keeps the notifications coming while
                // connections remain queued, for example if the acceptor took only one of three.
                scheduleAcceptableNotification();
            }

        } finally {
            notifyLock.unlock();
        }
    }

    public void addListener(ServerListener listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(ServerListener listener)
    {
        this.listeners.remove(listener);
    }

    private void fireClosed()
    {
        notifyLock.lock();
        try {
            NioExecutor executor;

            synchronized (this) {
                executor = this.executor;
            }

            // If the executor changed after this task was queued, the event is queued again on the
            // current executor so that listeners still fire on its thread.
            if (executor.isExecutorThread()) {
                logger.trace("Firing the closed event");

                for (ServerListener listener : this.listeners) {
                    listener.closed();
                }
            } else {
                logger.debug("Re-queuing fireClosed() due to a change in the executor");

                executor.execute(new FireClosed());
            }
        } finally {
            notifyLock.unlock();
        }
    }

    private final class FireClosed implements Runnable
    {
        @Override
        public void run()
        {
            fireClosed();
        }
    }
}
