/*
 * Carries an RXError plus the usage text to show for invalid arguments. Two instances are equal
 * only when the base exception and the usage text both match.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.NotNull;

public class InvalidArgumentsException extends RXException {
    @NotNull
    private final String usage;

    public InvalidArgumentsException(RXError message, @NotNull String usage) {
        super(message);
        this.usage = usage;
    }

    /**
     * Requires identical runtime classes, so a subclass instance never equals this one. It defers
     * to super.equals before comparing usage.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        InvalidArgumentsException that = (InvalidArgumentsException)o;

        return usage.equals(that.usage);
    }

    /**
     * Folds usage into the superclass hash with a multiplier of 31, so equal instances, which
     * share usage, also share hash codes.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + usage.hashCode();
        return result;
    }

    @NotNull
    public String getUsage() {
        return usage;
    }
}
