/*
 * Provides one shared command whose enabled value is a constant false. An unchecked cast types it
 * to any result type, and running it always throws.
 */
package com.meldavex.rx.bind.presentation.command;

import com.meldavex.rx.bind.presentation.value.ImmutableValue;

/**
 * A command that is never enabled and does nothing, for slots where no command applies.
 */
public final class NullCommand extends AbstractCommand<Object>
{
    /**
     * One shared instance is enough because the command holds no state.
     */
    private static final NullCommand instance = new NullCommand();

    /**
     * The command never runs, so it never yields a result of the wrong type.
     */
    @SuppressWarnings("unchecked")
    public static <ResultType> Command<ResultType> getInstance() {
        // The cast goes through Command<?> because Command<Object> cannot be cast straight to
        // Command<ResultType>.
        return (Command<ResultType>) (Command<?>) instance;
    }

    private NullCommand() {
        super(ImmutableValue.create(Boolean.FALSE));
    }

    @Override
    public Object execute() {
        // A caller that ignores the false enabled value ends up here.
        throw new IllegalStateException("Command not enabled: " + this);
    }
}
