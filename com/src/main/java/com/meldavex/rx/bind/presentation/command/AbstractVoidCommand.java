package com.meldavex.rx.bind.presentation.command;

import com.meldavex.rx.bind.presentation.value.Value;

/**
 * Base class for commands that do not return a value
 */
public abstract class AbstractVoidCommand extends AbstractCommand<Void>
{
    /**
     * Protected constructor
     *  @param enabled Is this command allowed to execute?
     */
    protected AbstractVoidCommand(Value<Boolean> enabled) {
        // The enabled source must not be null; it is read on every isEnabled call.
        super(enabled);
    }

    /**
     * Execute the command
     *
     * @return the result of the command (could be a no-op)
     */
    @Override
    public final Void execute() {
        // executeImpl never runs while disabled.
        if (!isEnabled())
            throw new IllegalStateException("Command not enabled: " + this);

        executeImpl();
        // Void commands always yield null.
        return null;
    }

    /**
     * Sub-classes implement this method to actually run the command
     */
    protected abstract void executeImpl();
}
