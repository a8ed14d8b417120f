/*
 * Blocks on a future and turns every way it can fail into an RXException, so callers handle one
 * checked exception. submitAndWait wraps a callable or runnable in a FutureTask, hands it to any
 * Executor and then waits on it through getResult.
 */
package com.meldavex.rx.util;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Waits for futures with the RX exception processing: a task's RXException keeps its error, any other failure,
 * a cancellation or an interrupt of the waiting thread becomes an RXException with an internal error.
 */
public final class RXFuture {

    private RXFuture() {}

    public static <Type> Type getResult(Future<Type> future) throws RXException {
        try {
            return future.get();
        } catch (ExecutionException e) {
            // The ExecutionException itself, cause included, is handed over for conversion into an
            // RXException.
            RXException.throwRXException(e);
            throw new IllegalStateException(e); // not reached: throwRXException always throws
        } catch (CancellationException e) {
            throw new RXException(new RXInternalError(), e);
        } catch (InterruptedException e) {
            // The interrupt stays pending for the caller.
            Thread.currentThread().interrupt();
            throw new RXException(new RXInternalError(), e);
        }
    }

    /**
     * Runs the callable on the executor and waits for its result. Must not be called on the executor's own
     * thread.
     */
    public static <Type> Type submitAndWait(Executor executor, Callable<Type> callable) throws RXException {
        // A FutureTask lets a plain Executor, which has no submit method, still yield a result and
        // a captured exception.
        FutureTask<Type> task = new FutureTask<>(callable);
        executor.execute(task);
        return getResult(task);
    }

    public static void submitAndWait(Executor executor, Runnable runnable) throws RXException {
        // Executors.callable adapts the runnable to return null, so only its failures reach the
        // caller.
        submitAndWait(executor, Executors.callable(runnable));
    }
}
