package com.meldavex.rx.nio.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.jetbrains.annotations.NotNull;

/**
 * A Future that fires a listener when done instead of making someone call .get() to get the result.
 *
 * @param <Type> - The result type.
 */
class ObservableFutureTask<Type> extends FutureTask<Type> implements ObservableFuture<Type> {
    /**
     * The runnable as passed to the *FutureTask constructor
     */
    protected final Object runnable;
    /**
     * Null until the first addListener(). Listeners are kept after notification.
     */
    private List<FutureListener> listeners;
    /**
     * Guarded by this monitor together with listeners.
     */
    private boolean notified;

    /**
     * Create an observable FutureTask that will run the callable once executed. Argument list is the same as
     * FutureTask, but a reference to the Callable is also stored.
     *
     * @param callable - The Callable to be run when executed.
     */
    ObservableFutureTask(Callable<Type> callable) {
        super(callable);

        this.runnable = callable;
    }

    /**
     * Create an observable FutureTask that will run the runnable once executed. Argument list is the same as
     * FutureTask, but a reference to the Runnable is also stored.
     *
     * @param runnable - The Runnable to be run when executed.
     */
    ObservableFutureTask(Runnable runnable, Type result) {
        super(runnable, result);

        this.runnable = runnable;
    }

    /**
     * Listeners are copied under the lock and called outside it. Because addListener() checks
     * notified under the same lock, each listener is called exactly once, either here or there.
     */
    @Override protected final void done() {
        super.done();
        FutureListener<Type>[] listenersToNotify = null;
        synchronized (this) {
            notified = true;
            if (listeners != null) {
                //noinspection unchecked
                listenersToNotify = listeners.toArray(new FutureListener[listeners.size()]);
            }
        }
        if (listenersToNotify != null) {
            //noinspection unchecked
            fireDone(listenersToNotify);
        }
    }

    /**
     * A listener added after completion is called at once on the calling thread.
     */
    @Override public final void addListener(FutureListener listener) {
        FutureListener listenerToNotify = null;
        synchronized (this) {
            if (listeners == null) {
                listeners = new ArrayList<FutureListener>();
            }
            listeners.add(listener);
            if (notified) {
                listenerToNotify = listener;
            }
        }
        if (listenerToNotify != null) {
            //noinspection unchecked
            fireDone(listenerToNotify);
        }
    }

    /**
     * An exception from one listener stops the listeners after it from being called.
     */
    protected void fireDone(@NotNull FutureListener<Type>... listeners) {
        for (FutureListener<Type> listener : listeners) {
            listener.done(this);
        }
    }

    @Override public String toString() {
        return "FutureTask[done=" + isDone() + "; canceled=" + isCancelled() + "; task=" + runnable + "]";
    }
}
