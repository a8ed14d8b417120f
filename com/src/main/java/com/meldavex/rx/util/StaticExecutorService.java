/*
 * Defers building a real ExecutorService until it is first needed, then forwards every
 * ExecutorService call to it. getExecutor is the single gate: it calls the subclass's create() at
 * most once under the instance lock, caches the result in executor, and every public method goes
 * through it. So even shutdown, isShutdown or awaitTermination on a never-used instance first
 * builds the executor and then acts on it.
 */
package com.meldavex.rx.util;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An executor service meant to be held in a static field: the real executor is built by {@link #create()} on
 * first use (or at once, when constructed with <code>eager</code> true), so loading a class starts no threads.
 */
public abstract class StaticExecutorService implements ExecutorService {
    /**
     * Null until the first getExecutor call; it is written and read only inside the synchronized
     * getExecutor, so every thread sees the one instance.
     */
    @Nullable
    private ExecutorService executor;

    protected StaticExecutorService() {
        this(false);
    }

    /**
     * With eager true, create() runs from inside this constructor, before any subclass constructor
     * body or field initialiser has run, so in that case create() must not depend on subclass
     * instance fields.
     */
    protected StaticExecutorService(boolean eager) {
        if (eager) {
            getExecutor();
        }
    }

    /**
     * Builds the executor that does the work. Called once.
     */
    protected abstract ExecutorService create();

    /**
     * Synchronized so that two threads racing on first use cannot both call create() and end up
     * with two executors.
     */
    protected synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = create();
        }
        return executor;
    }

    @Override
    public void execute(@NotNull Runnable command) {
        getExecutor().execute(command);
    }

    @Override
    public void shutdown() {
        getExecutor().shutdown();
    }

    @NotNull
    @Override
    public List<Runnable> shutdownNow() {
        return getExecutor().shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return getExecutor().isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return getExecutor().isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, @NotNull TimeUnit unit) throws InterruptedException {
        return getExecutor().awaitTermination(timeout, unit);
    }

    @NotNull
    @Override
    public <T> Future<T> submit(@NotNull Callable<T> task) {
        return getExecutor().submit(task);
    }

    @NotNull
    @Override
    public <T> Future<T> submit(@NotNull Runnable task, T result) {
        return getExecutor().submit(task, result);
    }

    @NotNull
    @Override
    public Future<?> submit(@NotNull Runnable task) {
        return getExecutor().submit(task);
    }

    @NotNull
    @Override
    public <T> List<Future<T>> invokeAll(@NotNull Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return getExecutor().invokeAll(tasks);
    }

    @NotNull
    @Override
    public <T> List<Future<T>> invokeAll(@NotNull Collection<? extends Callable<T>> tasks, long timeout, @NotNull TimeUnit unit)
        throws InterruptedException {
        return getExecutor().invokeAll(tasks, timeout, unit);
    }

    @NotNull
    @Override
    public <T> T invokeAny(@NotNull Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return getExecutor().invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(@NotNull Collection<? extends Callable<T>> tasks, long timeout, @NotNull TimeUnit unit)
        throws InterruptedException, ExecutionException, TimeoutException {
        return getExecutor().invokeAny(tasks, timeout, unit);
    }
}
