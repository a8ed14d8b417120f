/*
 * An RXError that keeps one argument string, exposes it through getOption and passes it as the
 * only entry of getParameters beside a fixed key; equals and hashCode extend the base class's with
 * that string.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class CommandLineUnknownOptionError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_CommandLineUnknownOption";

    @NotNull
    private final String option;

    /**
     * The argument is stored unchanged and must be non-null, as equals and hashCode call methods
     * on it.
     */
    public CommandLineUnknownOptionError(@NotNull final String arg) {
        option = arg;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @NotNull
    public String getOption() {
        return option;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{option};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final CommandLineUnknownOptionError that = (CommandLineUnknownOptionError) o;

        return option.equals(that.option);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With base hash s the result is 31*s + option.hashCode(); for example s = 2 and an option
        // hashing to 7 gives 69.
        result = 31 * result + option.hashCode();
        return result;
    }
}
