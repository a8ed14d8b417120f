package com.meldavex.rx.bind.task;

/**
 * A type of task that executes in the foreground and cannot fail.
 *
 * @param <Type> Type the result returned by <code>execute()</code>
 */
public interface InfallibleForegroundTask<Type> extends ForegroundTask<Type> {

    /**
     * Executes the task.
     *
     * @return The result.
     */
    @Override
    Type execute();
}
