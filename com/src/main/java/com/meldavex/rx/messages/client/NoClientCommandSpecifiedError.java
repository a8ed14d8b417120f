package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error when a connection with the client occurs but the client doesn't know what to do with it
 */
public class NoClientCommandSpecifiedError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_NoClientCommandSpecified";

    @NotNull
    private final String clientName;

    /**
     * Constructor.
     * @param clientName The client name.
     */
    public NoClientCommandSpecifiedError(@NotNull String clientName) {
        this.clientName = clientName;
    }

    protected Object[] getParameters() {
        // The client name fills placeholder {0}.
        return new Object[] {clientName};
    }

    protected String getResourceKey() {
        return KEY;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        NoClientCommandSpecifiedError that = (NoClientCommandSpecifiedError) obj;

        // Equal when the class and the client name match; the name is annotated @NotNull, so there
        // is no null check. hashCode combines the same name.
        return clientName.equals(that.clientName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + clientName.hashCode();
        return result;
    }
}
