package com.meldavex.rx.bind.presentation.command;

import com.meldavex.rx.bind.presentation.value.Value;

/**
 * Base class for commands that return some result
 *
 * @param <ResultType> type of the command
 */
public abstract class AbstractResultCommand<ResultType> extends AbstractCommand<ResultType>
{
    /**
     * Protected constructor
     *
     * @param enabled Is this command allowed to execute?
     */
    protected AbstractResultCommand(Value<Boolean> enabled) {
        // The enabled source must not be null; it is read on every isEnabled call.
        super(enabled);
    }

    /**
     * Execute the command
     *
     * @return the result of the command (could be a no-op)
     */
    @Override
    public final ResultType execute() {
        // Checked at call time, so executeImpl never runs while disabled and subclasses need not
        // check again.
        if (!isEnabled())
            throw new IllegalStateException("Command not enabled: " + this);

        return executeImpl();
    }

    /**
     * Sub-classes implement this method to actually run the command
     *
     * @return the result of the command (could be a no-op)
     */
    protected abstract ResultType executeImpl();
}
