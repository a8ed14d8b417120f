/*
 * Extends the lazy delegation of StaticExecutorService to the scheduling calls. The subclass's
 * create() must return a ScheduledExecutorService, and each schedule method forwards to the
 * executor built on first use.
 */
package com.meldavex.rx.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * A scheduled executor service meant to be held in a static field; see {@link StaticExecutorService}.
 */
public abstract class StaticScheduledExecutorService extends StaticExecutorService implements ScheduledExecutorService {
    protected StaticScheduledExecutorService() {
        super();
    }

    protected StaticScheduledExecutorService(boolean eager) {
        super(eager);
    }

    /**
     * Narrowing the return type forces subclasses to build a scheduled executor, which is what
     * makes the cast in getExecutor below hold.
     */
    @Override
    protected abstract ScheduledExecutorService create();

    /**
     * Not synchronized itself; creation and caching still happen under the lock in the superclass
     * method, and this override only narrows the type of its result.
     */
    @Override
    protected ScheduledExecutorService getExecutor() {
        return (ScheduledExecutorService) super.getExecutor();
    }

    @NotNull
    @Override
    public ScheduledFuture<?> schedule(@NotNull Runnable command, long delay, @NotNull TimeUnit unit) {
        return getExecutor().schedule(command, delay, unit);
    }

    @NotNull
    @Override
    public <V> ScheduledFuture<V> schedule(@NotNull Callable<V> callable, long delay, @NotNull TimeUnit unit) {
        return getExecutor().schedule(callable, delay, unit);
    }

    @NotNull
    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(@NotNull Runnable command, long initialDelay, long period, @NotNull TimeUnit unit) {
        return getExecutor().scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    @NotNull
    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(@NotNull Runnable command, long initialDelay, long delay, @NotNull TimeUnit unit) {
        return getExecutor().scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }
}
