/*
 * Error value carrying an invalid command parameter string, which is both its only message
 * parameter and, together with the inherited state, its equality key.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A command parameter is not valid.
 */
public class InvalidCommandParameterError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_InvalidCommandParameter";

    /**
     * Must not be null: the constructor does not check it, and equals and hashCode call methods on
     * it.
     */
    @NotNull private final String parameter;

    public InvalidCommandParameterError(@NotNull final String parameter) {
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

        final InvalidCommandParameterError that = (InvalidCommandParameterError) o;

        return parameter.equals(that.parameter);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same field that equals compares, so equal errors always hash equally; int
        // overflow wraps silently.
        result = 31 * result + parameter.hashCode();
        return result;
    }
}
