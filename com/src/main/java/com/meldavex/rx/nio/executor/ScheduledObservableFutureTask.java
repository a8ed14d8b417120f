package com.meldavex.rx.nio.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * A Future that runs on a schedule and fires a listener when done instead of making someone
 * call .get() to get the result.
 *
 * @param <T> The result type returned by this Future's get method
 */
class ScheduledObservableFutureTask<T> extends ObservableFutureTask<T> implements ScheduledFuture<T> {
    /**
     * An absolute System.nanoTime() value.
     */
    private final long scheduledNanoTime;

    /**
     * Create an observable FutureTask that will run the callable once executed. Argument list is the same as
     * FutureTask, but a reference to the callable is also stored.
     * @param callable - The callable to run.
     * @param scheduledNanoTime - The time to run the future.
     */
    ScheduledObservableFutureTask(Callable<T> callable, long scheduledNanoTime) {
        super(callable);
        this.scheduledNanoTime = scheduledNanoTime;
    }

    /**
     * Create an observable FutureTask that will run the runnable once executed. Argument list is the same as
     * FutureTask, but a reference to the runnable is also stored.
     * @param runnable - The runnable to run.
     * @param scheduledNanoTime - The time to run the future.
     */
    ScheduledObservableFutureTask(Runnable runnable, T result, long scheduledNanoTime) {
        super(runnable, result);
        this.scheduledNanoTime = scheduledNanoTime;
    }

    /**
     * Never negative: an overdue task reports 0. For example, 5,000,000 ns left gives 5 with
     * MILLISECONDS.
     */
    @Override public final long getDelay(@NotNull TimeUnit unit) {
        long left = this.scheduledNanoTime - System.nanoTime();
        return unit.convert(Math.max(left, 0), TimeUnit.NANOSECONDS);
    }

    /**
     * Only tasks of this class can be compared. Any other Delayed throws IllegalArgumentException.
     */
    @Override public final int compareTo(@NotNull Delayed o) {
        if (o instanceof ScheduledObservableFutureTask) {
            //noinspection unchecked
            return this.compareTo((ScheduledObservableFutureTask<T>)o);
        }
        throw new IllegalArgumentException("Unexpected object to compare to: " + o);
    }

    /**
     * Earliest scheduled time sorts first. Equal times compare as 0.
     */
    public final int compareTo(ScheduledObservableFutureTask<T> o) {
        if (this.scheduledNanoTime < o.scheduledNanoTime) {
            return -1;
        } else if (this.scheduledNanoTime > o.scheduledNanoTime) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Equality uses only the scheduled time, matching compareTo(). Two different tasks due at the
     * same nanosecond are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        //noinspection unchecked
        ScheduledObservableFutureTask<T> that = (ScheduledObservableFutureTask)obj;

        return this.scheduledNanoTime == that.scheduledNanoTime;
    }

    @Override
    public int hashCode() {
        // The same folding of the long's two halves that Long.hashCode uses.
        return (int)(this.scheduledNanoTime ^ (this.scheduledNanoTime >>> 32));
    }

    @Override public String toString() {
        return "ScheduledFutureTask[done=" + isDone() + "; canceled=" + isCancelled() + "; delay=" + getDelay(TimeUnit.MILLISECONDS) + " ms; task=" + runnable + "]";
    }
}
