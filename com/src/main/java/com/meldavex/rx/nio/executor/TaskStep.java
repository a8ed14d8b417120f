/*
 * Holds one step's future and a one-shot result. Subclasses supply execute, which returns the
 * step's ObservableFuture, and toString. setResult may succeed only once, and getResult throws
 * IllegalStateException until it has.
 */
package com.meldavex.rx.nio.executor;

public abstract class TaskStep<Type> {

    private ObservableFuture<Type> future;

    private Type result;
    /**
     * Kept separate from result so that a null result still counts as set.
     */
    private boolean completed;

    @Override
    public abstract String toString();

    protected abstract ObservableFuture<Type> execute() throws Exception;

    void setFuture(ObservableFuture<Type> future) {
        this.future = future;
    }

    public Type getResult() {
        if (!completed) {
            throw new IllegalStateException();
        }
        return result;
    }

    void setResult(Type result) {
        if (completed) {
            throw new IllegalStateException();
        }
        this.result = result;
        this.completed = true;
    }
}
