/*
 * Runs a single dedicated thread that multiplexes NIO channel events with queued and delayed
 * tasks. Each loop pass blocks in select until a key is ready, a wakeup arrives or the earliest
 * scheduled task is due. It then runs due scheduled tasks, applies queued channel handler and
 * interest changes, turns selected keys into HandleKeyRunnable tasks, and drains the task queue.
 * The queues are shared with other threads and guarded by this object's monitor; other threads
 * enqueue work and call selector.wakeup() so the blocked thread notices it. Shutdown is two-phase:
 * a request sets a flag, and the loop exits only once no tasks, scheduled tasks, valid keys or
 * envelope sources remain.
 */
package com.meldavex.rx.nio.executor;

import com.meldavex.rx.nio.NioCloser;
import com.meldavex.rx.nio.channel.ChannelAcceptor;
import com.meldavex.rx.nio.channel.ChannelConnector;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;
import com.meldavex.rx.util.Platform;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NioExecutor extends AbstractExecutor
{
    @NotNull
    private final NioSelector selector;
    @NotNull
    private final Thread executorThread;
    /**
     * FIFO run queue guarded by this. executeImmediate inserts at the head, and handlers for
     * selected keys are appended at the tail.
     */
    @NotNull
    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    /**
     * Channel handler and interest changes made from other threads. They wait here until the
     * executor thread applies them, ahead of the key handling in the same loop pass.
     */
    @NotNull
    private final Queue<Runnable> setInterestOpTasks = new LinkedList<Runnable>();
    /**
     * Delayed tasks in the tasks' own priority order. The head determines the select timeout.
     */
    @NotNull
    private final PriorityQueue<ExecutorScheduledTask> scheduledTasks = new PriorityQueue<ExecutorScheduledTask>();
    @NotNull private final ScheduledFutureListener scheduledFutureListener = new ScheduledFutureListener();
    @NotNull
    private final HandleKeyRunnableFactory factory;
    /**
     * Both flags are volatile because other threads read them. shutdown is only ever set by the
     * executor thread, after the drain conditions in checkForShutdown hold.
     */
    private volatile boolean shutdownRequested;
    private volatile boolean shutdown;

    public static NioExecutor start(String name) {
        NioSelector selector = new NioSelector();
        return new NioExecutor(name, selector);
    }

    /**
     * The thread starts inside the constructor, so the factory must already be assigned before
     * start is called.
     */
    private NioExecutor(String name, @NotNull NioSelector selector) {
        super(name, LogManager.getLogger());

        this.selector = selector;
        factory = new HandleKeyRunnableFactory(this, logger);
        executorThread = new ExecutorThread();
        executorThread.start();
    }

    public boolean isExecutorThread() {
        return Thread.currentThread() == executorThread;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * Repeated calls do nothing. The wakeup lets a thread blocked in select see the request; on
     * the executor thread itself the loop checks the flag anyway.
     */
    public synchronized void shutdown() {
        if (!shutdownRequested) {
            logger.trace("Requesting executor '{}' to shut down", name);
            shutdownRequested = true;
            if (!isExecutorThread()) {
                logger.trace("Signalling executor '{}' to wake up", name);
                selector.wakeup();
            }
        }
    }

    public void setChannelPriority(SelectableChannel channel, int priority) {
        setInterestOp(new SetChannelPriority(selector, channel, priority));
    }

    public void setChannelReader(SelectableChannel channel, @Nullable ChannelReader reader, boolean forceRead) {
        setInterestOp(new SetChannelReader(selector, channel, reader, forceRead));
    }

    public void setChannelWriter(SelectableChannel channel, @Nullable ChannelWriter writer) throws ClosedChannelException {
        setInterestOp(new SetChannelWriter(selector, channel, writer));
    }

    public void setChannelAcceptor(SelectableChannel channel, @Nullable ChannelAcceptor acceptor) throws ClosedChannelException {
        setInterestOp(new SetChannelAcceptor(selector, channel, acceptor));
    }

    public void setChannelConnector(SelectableChannel channel, @Nullable ChannelConnector connector) throws ClosedChannelException {
        setInterestOp(new SetChannelConnector(selector, channel, connector));
    }

    /**
     * On the executor thread, earlier queued changes run first, so changes take effect in the
     * order they were requested. The change itself runs while the monitor is held.
     */
    private synchronized void setInterestOp(Runnable change) {
        if (isExecutorThread()) {
            handleSetInterestOpTasks();
            change.run();
        } else {
            queueSetInterestOpTask(change);
        }
    }

    public synchronized void execute(@NotNull Runnable task) throws RejectedExecutionException {
        internalExecute(task, false);
    }

    /**
     * Adds a task to the head of the task queue. Adding it to the head instead of the normal tail allows the
     * task to execute without waiting for any currently queued tasks. But tasks already executing are still allowed
     * to finish of course.
     */
    public synchronized void executeImmediate(Runnable task) throws RejectedExecutionException {
        internalExecute(task, true);
    }

    public synchronized void wakeSelector() {
        if (!shutdown) {
            selector.wakeup();
        }
    }

    /**
     * Callers hold the monitor. Submitting after shutdown throws RejectedExecutionException.
     */
    private void internalExecute(Runnable task, boolean immediate) {
        if (shutdown) {
            throw new RejectedExecutionException("Executor has shut down: " + task.getClass());
        }
        // The selector is only woken up when the task queue was empty.
        if (tasks.isEmpty() && !isExecutorThread()) {
            logger.trace("Signalling executor '{}' to wake up", name);
            selector.wakeup();
        }

        if (immediate) {
            tasks.add(0, task);
        } else {
            tasks.add(task);
        }
    }

    public ScheduledFuture<Void> execute(Runnable task, long delay, TimeUnit timeUnit) {
        // The deadline is absolute on the System.nanoTime() clock. A 250 ms delay becomes now +
        // 250,000,000 ns.
        long nanos = System.nanoTime() + TimeUnit.NANOSECONDS.convert(delay, timeUnit);
        ExecutorScheduledTask<Void> future = new ExecutorScheduledTask<Void>(task, null, nanos, this);
        queueScheduledTask(future);

        return future;
    }

    public <T> ScheduledFuture<T> submit(Runnable task, @Nullable T result, long delay, TimeUnit timeUnit) {
        long nanos = System.nanoTime() + TimeUnit.NANOSECONDS.convert(delay, timeUnit);
        ExecutorScheduledTask<T> future = new ExecutorScheduledTask<T>(task, result, nanos, this);
        queueScheduledTask(future);

        return future;
    }

    public <T> ScheduledFuture<T> submit(Callable<T> task, long delay, TimeUnit timeUnit) {
        long nanos = System.nanoTime() + TimeUnit.NANOSECONDS.convert(delay, timeUnit);
        ExecutorScheduledTask<T> future = new ExecutorScheduledTask<T>(task, nanos, this);
        queueScheduledTask(future);

        return future;

    }

    /**
     * Logs the active channels and outstanding tasks related to the executor. This can be useful for debugging
     * decreasing performance or hanging related to channel or task handling.
     */
    public void executeLogState() {
        Runnable r = new Runnable() {
            public void run() {
                NioExecutor.this.logState(Level.INFO);
            }
        };

        try {
            // get() blocks the caller until the executor thread has run the logging task.
            execute(r, 0, TimeUnit.MILLISECONDS).get();
        } catch (InterruptedException e) {
            logger.warn("executeLogState() failed", e);
        } catch (ExecutionException e) {
            logger.warn("executeLogState() failed", e);
        }
    }

    /**
     * Logs the active channels and outstanding tasks related to the executor. This can be useful for debugging
     * decreasing performance or hanging related to channel or task handling.
     */
    protected void logState(Level level) {
        // The selector keys and envelopeSources are read without the lock, which relies on this
        // running on the executor thread. The task queues are copied under the monitor.
        assert isExecutorThread();

        if (logger.isEnabled(level)) {
            if (shutdown) {
                logger.log(level, "Executor '" + getName() + "' is shut down");
            } else {
                StringBuilder builder = new StringBuilder("Executor '" + getName() + "' ");
                if (shutdownRequested) {
                    builder.append("shutdown waiting on:");
                } else {
                    builder.append("is running:");
                }

                builder.append(Platform.LINE_SEPARATOR);
                for (SelectionKey key : selector.getValidSelectionKeys()) {
                    builder.append(String.format("    %s, interestOps = %d, readyOps = %d%s", key.channel(), key.interestOps(), key.readyOps(), Platform.LINE_SEPARATOR));
                }

                for (Object envelopeSource : envelopeSources) {
                    builder.append("    " + envelopeSource + Platform.LINE_SEPARATOR);
                }

                synchronized (this) {
                    for (Runnable runnable : tasks) {
                        builder.append("    " + runnable + Platform.LINE_SEPARATOR);
                    }

                    for (Runnable runnable : scheduledTasks) {
                        builder.append("    " + runnable + Platform.LINE_SEPARATOR);
                    }
                }

                logger.log(level, builder);
            }
        }
    }

    /**
     * Tasks are polled one at a time so the lock is not held while a task runs. Tasks enqueued
     * during the drain, including by running tasks, are executed in the same pass.
     */
    private void handleQueuedTasks() {
        while (true) {
            Runnable runnable = getQueuedTask();
            if (runnable == null) {
                break;
            } else {
                executeRunnable(runnable);
            }
        }
    }

    /**
     * Returns the next queued task, if any.
     */
    private synchronized Runnable getQueuedTask() {
        return tasks.poll();
    }

    /**
     * The wakeup is needed only when the new task became the head. The sleeping select's timeout
     * was computed from the previous head, so a later task needs no wakeup. The listener removes
     * the task from the queue if it is cancelled.
     */
    private synchronized void queueScheduledTask(ExecutorScheduledTask task) {
        if (shutdown) {
            throw new RejectedExecutionException("Executor has shut down");
        }

        scheduledTasks.add(task);
        task.addListener(scheduledFutureListener);

        if (scheduledTasks.peek() == task) {
            if (!isExecutorThread()) {
                logger.trace("Signalling executor '{}' to wake up", name);
                selector.wakeup();
            }
        }
    }

    /**
     * Cancelled tasks that were not already removed by the listener are dropped here without
     * running.
     */
    private void handleScheduledTasks() {
        while (true) {
            final ExecutorScheduledTask task = getScheduledTask();
            if (task == null) {
                break;
            } else if (!task.isCancelled()) {
                if (logger.isTraceEnabled()) {
                    logger.trace(getLogPrefix() + "executing scheduled task " + task);
                }
                executeRunnable(task);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("{}skipping canceled scheduled task {}", getLogPrefix(), task);
                }
            }
        }
    }

    /**
     * Returns the next due scheduled task, if any. The task returned is removed from the scheduledTasks queue.
     */
    @Nullable
    private synchronized ExecutorScheduledTask getScheduledTask() {
        // Only the head is examined and it is taken only when its delay reads exactly 0. Otherwise
        // null ends the scheduled-task pass.
        ExecutorScheduledTask task = null;
        if (!scheduledTasks.isEmpty()) {
            ExecutorScheduledTask first = scheduledTasks.peek();
            if (first.getDelay(TimeUnit.NANOSECONDS) == 0) {
                task = first;
                scheduledTasks.remove();
            }
        }

        return task;
    }

    private synchronized void queueSetInterestOpTask(Runnable change) {
        if (shutdown) {
            throw new RejectedExecutionException("Executor has shut down");
        }

        // Only the first queued change sends a wakeup. Later ones share it until the executor
        // thread drains the queue.
        if (setInterestOpTasks.isEmpty()) {
            logger.trace("Signalling executor '{}' to wake up", name);
            selector.wakeup();
        }

        setInterestOpTasks.add(change);
    }

    /**
     * The whole drain runs holding the monitor, so other threads trying to enqueue work block
     * until every change has run.
     */
    private synchronized void handleSetInterestOpTasks() {
        while (!setInterestOpTasks.isEmpty()) {
            final Runnable runnable = setInterestOpTasks.remove();

            if (logger.isTraceEnabled()) {
                logger.trace(getLogPrefix() + "executing task " + runnable);
            }

            executeRunnable(runnable);
        }
    }

    /**
     * Keys are collected outside the lock and then appended behind tasks already queued. They
     * therefore run after earlier tasks in this pass.
     */
    private void handleSelectedKeys() {
        List<HandleKeyRunnable> runnables = selector.getSelectedKeys(factory);
        synchronized (this) {
            tasks.addAll(runnables);
        }
    }

    /**
     * Entries are matched by identity, using a linear scan. Tasks that completed normally were
     * already removed by getScheduledTask, so only cancellation needs handling.
     */
    private class ScheduledFutureListener<ResultType> implements FutureListener<ResultType> {
        public void done(Future<ResultType> future) {
            //
            //  A cancelled scheduled task is removed from the queue.
            //
            if (future.isCancelled()) {
                synchronized (NioExecutor.this) {
                    Iterator<ExecutorScheduledTask> iterator = scheduledTasks.iterator();
                    while (iterator.hasNext()) {
                        ExecutorScheduledTask task = iterator.next();
                        if (task == future) {
                            iterator.remove();

                            if (logger.isTraceEnabled()) {
                                logger.trace(getLogPrefix() + "removed canceled task " + task);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    private final class ExecutorThread extends Thread {
        private ExecutorThread() {
            super(name);
        }

        /**
         * Each phase runs once per pass, in this fixed order, after select returns. The finally
         * block deregisters the executor and closes the selector even when the loop dies from an
         * exception.
         */
        public void run() {
            try {
                AbstractExecutor.addExecutor(NioExecutor.this);

                while (!shutdown) {
                    select();
                    handleScheduledTasks();
                    handleSetInterestOpTasks();
                    handleSelectedKeys();
                    handleQueuedTasks();

                    // Once this becomes true, new submissions are rejected and the loop ends.
                    shutdown = checkForShutdown();
                }

                logger.debug("Executor '{}' exiting", name);
            } catch (Throwable e) {
                logger.error("Executor '" + name + "' exiting due to uncaught exception", e);
            } finally {
                AbstractExecutor.removeExecutor(NioExecutor.this);
                NioCloser.close(selector);
            }
        }

        /**
         * Invokes the selector causing it to wait for the next OP event or a new task to be executed. Once woken up
         * the thread quickly returns to the run() method loop and polls for new tasks to execute and then polls
         * again.
         */
        private void select() {
            // Long.MAX_VALUE marks an empty schedule.
            long millisUntilNextTask;
            synchronized (NioExecutor.this) {
                if (scheduledTasks.isEmpty()) {
                    millisUntilNextTask = Long.MAX_VALUE;
                } else {
                    millisUntilNextTask = scheduledTasks.peek().getDelay(TimeUnit.MILLISECONDS);
                }
            }

            // A head task whose delay is already 0 skips the select entirely, so it runs without
            // waiting.
            if (millisUntilNextTask > 0) {
                long timeout;
                // For example, a head due in 250 ms gives select(250). With nothing scheduled, a
                // pending shutdown polls every 1000 ms so the drain conditions are rechecked.
                // Otherwise the timeout is 0, the value java.nio's Selector.select treats as no
                // timeout.
                if (millisUntilNextTask != Long.MAX_VALUE) {
                    timeout = millisUntilNextTask;
                } else if (shutdownRequested) {
                    timeout = 1000;
                } else {
                    timeout = 0;
                }

                boolean traceEnabled = logger.isTraceEnabled();
                if (traceEnabled) {
                    logger.trace("{}entering select({})", getLogPrefix(), timeout);
                }

                try {
                    selector.select(timeout);
                } catch (IOException e) {
                    // A select failure is logged and the pass continues with the task phases.
                    logger.error("Caught unexpected exception from select(" + timeout + "):", e);
                }

                if (traceEnabled) {
                    logger.trace("{}leaving select({})", getLogPrefix(), timeout);
                }
            }
        }

        /**
         * Queued interest changes are not part of the drain condition. Every pass that still finds
         * work left logs the blocking state at DEBUG level.
         */
        private boolean checkForShutdown() {
            boolean shutdownNow = false;
            if (shutdownRequested) {
                // When the selector is closed all of the keys becomes invalid. Once invalid they will
                // never become valid again so closing down the selector can be done safely once all
                // the  keys are invalid which signifies the channels have been closed.
                List<SelectionKey> validSelectionKeys = selector.getValidSelectionKeys();
                synchronized (NioExecutor.this) {
                    // The task queues are read under the monitor because other threads may add to
                    // them concurrently.
                    shutdownNow = tasks.isEmpty() && scheduledTasks.isEmpty();
                }
                shutdownNow = validSelectionKeys.isEmpty() && envelopeSources.isEmpty() && shutdownNow;

                // Log what is still keeping the executor from shutting down.
                if (!shutdownNow) {
                    logState(Level.DEBUG);
                }
            }

            return shutdownNow;
        }
    }
}
