package com.meldavex.rx.bind.presentation.command;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;

/**
 * Interface for an ActionCommand that is enabled/disabled and executed. Executing a command may have
 * some side affect, and may optionally return a value.
 *
 * @param <ResultType> type of the command
 */
public interface Command<ResultType> extends ObservableBean {
    /**
     * Property definition for 'enabled' - whether this command is valid and allowed to be executed.
     */
    Property<Command, Boolean> ENABLED = Property.get(Command.class, Boolean.class, "enabled");

    /**
     * Determine if the command is allowed to execute given the current context.
     *
     * @return is this a valid command to be executed?
     */
    boolean isEnabled();

    /**
     * Execute the command
     *
     * @return the result of the command (could be a no-op)
     * @throws IllegalStateException if executed when not enabled
     */
    ResultType execute();
}
