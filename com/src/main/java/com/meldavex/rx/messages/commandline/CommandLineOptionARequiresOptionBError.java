/*
 * An RXError holding two option strings that getParameters hands on in constructor order, optionA
 * then optionB, next to a fixed key; equality and hashing take both strings together with the base
 * class's result.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class CommandLineOptionARequiresOptionBError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_CommandLineOptionARequiresOptionB";

    @NotNull
    private final String optionA;
    @NotNull
    private final String optionB;
    
    /**
     * Both strings are kept unchanged and must be non-null, because equals and hashCode call
     * methods on them.
     */
    public CommandLineOptionARequiresOptionBError(@NotNull final String optionA, @NotNull final String optionB) {
        this.optionA = optionA;
        this.optionB = optionB;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{optionA, optionB};
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final CommandLineOptionARequiresOptionBError that = (CommandLineOptionARequiresOptionBError) o;

        return optionA.equals(that.optionA) && optionB.equals(that.optionB);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step multiplies by 31 before adding, so order counts: with base hash s the result
        // is 31*(31*s + optionA.hashCode()) + optionB.hashCode(), and swapping the two options
        // generally changes it.
        result = 31 * result + optionA.hashCode();
        result = 31 * result + optionB.hashCode();
        return result;
    }
}
