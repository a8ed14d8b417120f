/*
 * A ScheduledFuture that already holds its result. It is never cancelled and always done, has zero
 * delay, and both get methods return the stored result at once, ignoring any timeout. compareTo
 * always returns 0, so equals treats it as equal to any Delayed, and hashCode returns a constant
 * to stay consistent with that.
 */
package com.meldavex.rx.util;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

@EqualsAndHashCodeDetectorPragma(skipEquals = false, skipHashCode = false, allowMixedTypeComparisons = true)
public class CompletedFuture<Type> implements ScheduledFuture<Type> {

    /**
     * The result plays no part in equality or hashing.
     */
    private final @OmitFromEqualsAndHashCode Type result;

    public CompletedFuture(Type result) {
        this.result = result;
    }

    /**
     * Nothing is pending, so cancellation always fails.
     */
    @Override public boolean cancel(boolean mayInterruptIfRunning) {return false;}
    @Override public boolean isCancelled() {return false;}

    @Override
    public boolean isDone() {
        return true;
    }

    @Override public Type get() throws InterruptedException, ExecutionException {return result;}
    @Override public Type get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {return result;}
    @Override public long getDelay(@NotNull TimeUnit unit) {return 0;}
    /**
     * Every Delayed compares as equal, which fits a delay that is always zero.
     */
    @Override public final int compareTo(@NotNull Delayed o) { return 0;}

    @Override public boolean equals(Object o) {
        if(this == o) return true;
        // Any Delayed, including a CompletedFuture with a different result, is equal to this one.
        if (o != null && o instanceof Delayed) {
            return compareTo((Delayed) o) == 0;
        }
        return false;
    }

    @Override public int hashCode() {
        return 0;
    }
}
