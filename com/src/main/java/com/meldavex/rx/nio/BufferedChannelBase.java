/*
 * Shared base for buffered channels that keeps two listener lists and delivers input shutdown,
 * output shutdown and close events to them. Synchronous listeners are called directly on the
 * caller's thread by the fire...Sync methods. Asynchronous listeners are reached only when one of
 * the Fire...Event Runnable inner classes is run. Both lists are copy-on-write, so a listener may
 * be added or removed while an event is being delivered without a ConcurrentModificationException;
 * the loop in progress keeps seeing the list as it was when it started.
 */
package com.meldavex.rx.nio;

import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public abstract class BufferedChannelBase implements BufferedChannel {
    @NotNull
    protected final NioChannel channel;
    @NotNull
    protected final Logger logger;
    @NotNull
    protected final List<ClientListener> syncListeners = new CopyOnWriteArrayList<>();
    @NotNull
    protected final List<ClientListener> asyncListeners = new CopyOnWriteArrayList<>();

    @NotNull
    protected final IOStatistics statistics;

    public BufferedChannelBase(@NotNull NioChannel channel, @NotNull Logger logger) {
        statistics = new IOStatistics(channel);
        this.channel = channel;
        this.logger = logger;
    }

    @NotNull
    protected final NioChannel getChannel() {
        return channel;
    }

    @Override
    public final void addAsynchronousListener(ClientListener listener) {
        this.asyncListeners.add(listener);
    }

    @Override
    public final void removeAsynchronousListener(ClientListener listener) {
        // List.remove drops only the first equal entry, so a listener added twice needs two
        // removals.
        this.asyncListeners.remove(listener);
    }

    @Override
    public final void addSynchronousListener(ClientListener listener) {
        // Duplicates are not rejected, so adding the same listener twice delivers each event to it
        // twice.
        this.syncListeners.add(listener);
    }

    @Override
    public final void removeSynchronousListener(ClientListener listener) {
        this.syncListeners.remove(listener);
    }

    @Override
    public final NioExecutor getExecutor() {
        return this.channel.getExecutor();
    }

    protected final class FireClosedEvent implements Runnable {
        @Override
        public void run() {
            fireClosedEvent(asyncListeners);
        }
    }

    protected final void fireClosedSync() {
        fireClosedEvent(syncListeners);
    }

    /**
     * Listener exceptions are not caught, so a listener that throws stops delivery to those after
     * it in the list.
     */
    private void fireClosedEvent(List<ClientListener> listeners) {
        for (ClientListener listener : listeners) {
            listener.closed();
        }
    }

    protected final class FireInputShutdownEvent implements Runnable {
        @Override
        public void run() {
            fireInputShutdownEvent(asyncListeners);
        }
    }

    protected final void fireInputShutdownSync() {
        fireInputShutdownEvent(syncListeners);
    }

    private void fireInputShutdownEvent(List<ClientListener> listeners) {
        for (ClientListener listener : listeners) {
            listener.inputShutdown();
        }
    }

    protected final class FireOutputShutdownEvent implements Runnable {
        @Override
        public void run() {
            fireOutputShutdownEvent(asyncListeners);
        }
    }

    protected final void fireOutputShutdownSync() {
        fireOutputShutdownEvent(syncListeners);
    }

    private void fireOutputShutdownEvent(List<ClientListener> listeners) {
        for (ClientListener listener : listeners) {
            listener.outputShutdown();
        }
    }
}
