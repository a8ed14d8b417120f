/*
 * Wraps a java.nio Selector that is opened lazily, on the first registration of a non-null
 * handler, and lets other threads attach per-channel handlers, wait for readiness and collect
 * ready keys as runnables. Each registered channel's key carries a ChannelHandlers attachment
 * created in getChannelHandlers, and every set* method goes through it. select blocks for
 * readiness; getSelectedKeys then drains the selected set plus any keys queued in forceReadKeys. A
 * volatile wakeup flag, guarded by the instance monitor, lets wakeup interrupt a pending select,
 * or a monitor wait when no selector exists yet. If the flag is set beforehand, the next select
 * returns at once. close drops the selector, so a later registration opens a new one.
 */
package com.meldavex.rx.nio.executor;

import com.meldavex.rx.nio.channel.ChannelAcceptor;
import com.meldavex.rx.nio.channel.ChannelConnector;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;
import com.meldavex.rx.util.Condition;
import com.meldavex.rx.util.Time;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NioSelector implements Closeable {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Set by wakeup and cleared by select; volatile because it is also read through
     * wakeupCondition while waiting.
     */
    private volatile boolean wakeup = false;
    /**
     * Condition handed to Time.awaitUninterruptibly; it is satisfied once wakeup has been set.
     */
    private final @NotNull Condition wakeupCondition = new Condition() {
        @Override
        public boolean isSatisfied() {
            return NioSelector.this.wakeup;
        }
    };
    /**
     * Null until the first getSelector(true) call and again after close; reads go through the
     * synchronized getSelector.
     */
    private @Nullable Selector selector;
    /**
     * Keys whose reader was set with forceRead. getSelectedKeys emits them as forced reads even if
     * they were not selected, then clears the list; while it is non-empty, select does not block.
     */
    private List<SelectionKey> forceReadKeys = new ArrayList<SelectionKey>();

    /**
     * The flag check and selector lookup run under the monitor, but the blocking Selector call
     * runs outside it, so the synchronized wakeup can still enter and call Selector.wakeup.
     * Selector.select(0) blocks without limit, like the no-selector path with timeout 0.
     */
    public void select(long timeout) throws IOException {
        Selector _selector;

        synchronized (this) {
            // A wakeup requested while no select was in progress is consumed here, so this call
            // does not block at all.
            if (this.wakeup) {
                this.wakeup = false;
                return;
            }
            _selector = this.getSelector(false);

            // Without a selector, block until woken up (or timed out) and return.
            if (_selector == null) {
                // Only a positive timeout bounds the wait; 0 or a negative value waits until
                // wakeup is called.
                if (timeout > 0) {
                    this.waitForWakeup(timeout);
                } else {
                    this.waitForWakeup();
                }
                // Reset while still holding the monitor so the next call blocks again, whether the
                // wait ended by wakeup or by timeout.
                this.wakeup = false;
                return;
            }
        }

        // With forced reads pending, selectNow gathers whatever is ready without waiting, so
        // getSelectedKeys can run the forced readers promptly.
        if (forceReadKeys.isEmpty()) {
            _selector.select(timeout);
        } else {
            _selector.selectNow();
        }
    }

    /**
     * Waits with no time limit until wakeupCondition holds, passing this object, the monitor that
     * wakeup notifies.
     */
    private void waitForWakeup() {
        Time.awaitUninterruptibly(wakeupCondition, this);
    }

    /**
     * Same wait bounded to timeout milliseconds; the TimeoutException is expected and ignored
     * because select returns either way.
     */
    private void waitForWakeup(long timeout) {
        try {
            //noinspection UnnecessaryLocalVariable
            long _timeout = timeout;
            TimeUnit units = TimeUnit.MILLISECONDS;
            Condition condition = wakeupCondition;

            Time.awaitUninterruptibly(condition, _timeout, units, this);
        } catch (TimeoutException e) {
            // Don't care, we just want it to expire.
        }
    }

    /**
     * Does nothing while the flag is already set, so repeated calls before a select collapse into
     * one. Without a selector, notifyAll releases a select blocked in waitForWakeup; otherwise
     * Selector.wakeup makes the current or next blocking select return.
     */
    public synchronized void wakeup() {
        if (!this.wakeup) {
            Selector _selector = this.getSelector(false);
            if (_selector == null) {
                this.wakeup = true;
                this.notifyAll();
            } else {
                this.wakeup = true;
                _selector.wakeup();
            }
        }
    }

    /**
     * Passes create=false, so no selector or registration is ever made here. If the channel has no
     * key yet, or no selector exists, only an error is logged. Closed-channel and cancelled-key
     * failures are logged at debug and swallowed.
     */
    public void setPriority(SelectableChannel channel, int priority) {
        try {
            ChannelHandlers handlers = this.getChannelHandlers(channel, false);
            if (handlers != null) {
                handlers.setPriority(priority);
            } else {
                logger.error("Failed to set priority because no selector exists yet: " + channel);
            }
        } catch (ClosedChannelException ignored) {
            logger.debug("Failed to set priority because the channel is closed: {}", channel);
        } catch (CancelledKeyException ignored) {
            logger.debug("Failed to set priority because the selection key for the channel is cancelled: {}", channel);
        }
    }

    /**
     * A non-null reader may open the selector and register the channel. A null reader only clears
     * an existing registration and does nothing when there is none.
     */
    public void setReader(SelectableChannel channel, @Nullable ChannelReader reader, boolean forceRead) {
        try {
            ChannelHandlers handlers = this.getChannelHandlers(channel, reader != null);
            if (handlers != null) {
                handlers.setReader(reader);

                // If a new reader is being registered, check if it needs to be forced to read.
                if (reader != null && forceRead) {
                    // The key exists at this point because getChannelHandlers just found or
                    // created it; otherwise getSelectionKey would throw IllegalStateException.
                    SelectionKey selectionKey = getSelectionKey(channel);
                    // The contains check keeps one entry per key, so queueing twice before
                    // getSelectedKeys still yields a single forced read.
                    if (!forceReadKeys.contains(selectionKey)) {
                        forceReadKeys.add(selectionKey);
                    }
                }
            }
        } catch (ClosedChannelException ignored) {
            if (reader != null) {
                logger.debug("Failed to add read interest because the channel is closed: {}", channel);
            } else {
                logger.debug("Failed to remove read interest because the channel is closed: {}", channel);
            }
        } catch (CancelledKeyException ignored) {
            if (reader != null) {
                logger.debug("Failed to add read interest because the selection key for the channel is cancelled: {}", channel);
            } else {
                logger.debug("Failed to remove read interest because the selection key for the channel is cancelled: {}", channel);
            }
        }
    }

    /**
     * Same lookup rules as setReader: a non-null writer creates the registration if needed, and a
     * null writer clears only an existing one.
     */
    public void setWriter(SelectableChannel channel, @Nullable ChannelWriter writer) {
        try {
            ChannelHandlers handlers = this.getChannelHandlers(channel, writer != null);
            if (handlers != null) {
                handlers.setWriter(writer);
            }
        } catch (ClosedChannelException ignored) {
            if (writer != null) {
                logger.debug("Failed to add write interest because the channel is closed: {}", channel);
            } else {
                logger.debug("Failed to remove write interest because the channel is closed: {}", channel);
            }
        } catch (CancelledKeyException ignored) {
            if (writer != null) {
                logger.debug("Failed to add write interest because the selection key for the channel is cancelled: {}", channel);
            } else {
                logger.debug("Failed to remove write interest because the selection key for the channel is cancelled: {}", channel);
            }
        }
    }

    /**
     * Follows the same create-on-non-null rule as setWriter, for accept interest.
     */
    public void setAcceptor(SelectableChannel channel, @Nullable ChannelAcceptor acceptor) {
        try {
            ChannelHandlers handlers = this.getChannelHandlers(channel, acceptor != null);
            if (handlers != null) {
                handlers.setAcceptor(acceptor);
            }
        } catch (ClosedChannelException ignored) {
            if (acceptor != null) {
                logger.debug("Failed to add accept interest because the channel is closed: {}", channel);
            } else {
                logger.debug("Failed to remove accept interest because the channel is closed: {}", channel);
            }
        } catch (CancelledKeyException ignored) {
            if (acceptor != null) {
                logger.debug("Failed to add accept interest because the selection key for the channel is cancelled: {}", channel);
            } else {
                logger.debug("Failed to remove accept interest because the selection key for the channel is cancelled: {}", channel);
            }
        }
    }

    /**
     * Follows the same create-on-non-null rule as setWriter, for connect interest.
     */
    public void setConnector(SelectableChannel channel, @Nullable ChannelConnector connector) {
        try {
            ChannelHandlers handlers = this.getChannelHandlers(channel, connector != null);
            if (handlers != null) {
                handlers.setConnector(connector);
            }
        } catch (ClosedChannelException ignored) {
            if (connector != null) {
                logger.debug("Failed to add connect interest because the channel is closed: {}", channel);
            } else {
                logger.debug("Failed to remove connect interest because the channel is closed: {}", channel);
            }
        } catch (CancelledKeyException ignored) {
            if (connector != null) {
                logger.debug("Failed to add connect interest because the selection key for the channel is cancelled: {}", channel);
            } else {
                logger.debug("Failed to remove connect interest because the selection key for the channel is cancelled: {}", channel);
            }
        }
    }

    /**
     * Gets a list of selected keys.
     * Priority order is used if any keys have a priority other than 0.
     * Also this call resets the selector deselecting any previously selected keys.
     */
    public List<HandleKeyRunnable> getSelectedKeys(HandleKeyRunnableFactory factory) {
        // Forced-read keys come first, built with true, then each valid selected key not already
        // forced, built with false; invalid keys are dropped. Each selected key is removed from
        // the selector's set as it is read, because a Selector never clears that set itself.
        // Example: forced [A] and selected {A, B} yield [A forced, B].
        List<HandleKeyRunnable> result;
        Selector _selector = this.getSelector(false);
        if (_selector != null) {
            result = new ArrayList<HandleKeyRunnable>();
            Set<SelectionKey> selectedKeys = _selector.selectedKeys();
            boolean prioritized = false;

            for (SelectionKey key : forceReadKeys) {
                result.add(factory.build(key, true));
                // The cast relies on each key having been registered by getChannelHandlers, which
                // attaches ChannelHandlers. One non-zero priority is enough to trigger the sort.
                prioritized = prioritized || ((ChannelHandlers)key.attachment()).getPriority() != 0;
            }

            for (Iterator<SelectionKey> iterator = selectedKeys.iterator(); iterator.hasNext(); ) {
                SelectionKey key = iterator.next();
                iterator.remove();
                if (key.isValid() && !forceReadKeys.contains(key)) {
                    result.add(factory.build(key, false));
                    prioritized = prioritized || ((ChannelHandlers)key.attachment()).getPriority() != 0;
                }
            }
            // Cleared after use, so each queueing produces exactly one forced read.
            forceReadKeys.clear();

            if (prioritized) {
                // Collections.sort is stable, so entries of equal priority keep their
                // forced-first, selection order.
                Collections.sort(result, HandleKeyRunnablePriorityComparator.instance);
            }
        } else {
            // Immutable empty list when no selector exists; callers cannot add to it.
            result = Collections.<HandleKeyRunnable>emptyList();
        }
        return result;
    }

    /**
     * Snapshot of registered keys that are not cancelled or closed, sized to the full key set.
     * Returns an immutable empty list when no selector exists.
     */
    public List<SelectionKey> getValidSelectionKeys() {
        List<SelectionKey> keys;
        Selector _selector = this.getSelector(false);
        if (_selector != null) {
            keys = new ArrayList<SelectionKey>(_selector.keys().size());

            for (SelectionKey key : _selector.keys()) {
                if (key.isValid()) {
                    keys.add(key);
                }
            }
        } else {
            keys = Collections.emptyList();
        }
        return keys;
    }

    @Override
    public synchronized void close() throws IOException {
        if (selector != null) {
            selector.close();
            selector = null;
        }
    }

    /**
     * Returns the ChannelHandlers attached to the channel's key. When there is no key and create
     * is true, it opens the selector if needed and registers with interest set 0, so nothing is
     * selected yet, then attaches new handlers. It returns null when create is false and either no
     * selector or no key exists.
     */
    private @Nullable ChannelHandlers getChannelHandlers(SelectableChannel channel, boolean create)
            throws ClosedChannelException
    {
        ChannelHandlers handlers = null;

        Selector _selector = this.getSelector(create);
        if (_selector != null) {
            SelectionKey selectionKey = channel.keyFor(_selector);

            if (selectionKey != null) {
                handlers = (ChannelHandlers)selectionKey.attachment();
            } else if (create) {
                selectionKey = channel.register(_selector, 0);
                handlers = new ChannelHandlers(channel, selectionKey);
                selectionKey.attach(handlers);
            }
        }

        return handlers;
    }

    /**
     * Throws IllegalStateException rather than returning null; it is meant only for channels
     * already known to have a key.
     */
    private SelectionKey getSelectionKey(SelectableChannel channel) {
        Selector _selector = this.getSelector(false);
        if (_selector != null) {
            SelectionKey selectionKey = channel.keyFor(_selector);
            if (selectionKey != null) {
                return selectionKey;
            }
        }
        throw new IllegalStateException("Cannot find the SelectionKey for channel " + channel);
    }

    /**
     * Synchronized so concurrent callers share one selector and at most one is opened. The wakeup
     * call before opening sets the flag and notifies any select blocked in waitForWakeup, so it
     * returns and its next call uses the new selector. An IOException from Selector.open becomes
     * IllegalStateException.
     */
    private synchronized @Nullable Selector getSelector(boolean create) {
        if (this.selector == null && create) {
            try {
                this.wakeup();
                this.selector = Selector.open();
            } catch (IOException e) {
                throw new IllegalStateException("Unable to create selector", e);
            }
        }

        return this.selector;
    }
}
