/*
 * Error value carrying the rejected command line parameter, which fills its single message
 * parameter and decides equality together with the inherited state.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A command line parameter is not valid.
 */
public class CommandLineParameterInvalidError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_CommandLineParameterInvalid";

    /**
     * Must not be null; the constructor stores it unchecked and equals and hashCode call methods
     * on it.
     */
    @NotNull private final String parameter;

    public CommandLineParameterInvalidError(@NotNull final String parameter) {
        this.parameter = parameter;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{parameter};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final CommandLineParameterInvalidError that = (CommandLineParameterInvalidError) o;

        return parameter.equals(that.parameter);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the parameter's hash into the inherited one with the 31-multiplier pattern,
        // matching the field that equals compares.
        result = 31 * result + parameter.hashCode();
        return result;
    }
}
