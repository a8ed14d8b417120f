package com.meldavex.rx.bind.task;

import com.meldavex.rx.messages.RXException;

/**
 * The basic interface for tasks that execute on the foreground thread.
 *
 * @param <Type> Type the result returned by <code>execute()</code>
 */
public interface ForegroundTask<Type> {
    /**
     * Executes the task.
     *
     * @return The result.
     * @throws RXException If unable to compute the result.
     */
    Type execute() throws RXException;
}
