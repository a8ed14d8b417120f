/*
 * Error for a client that cannot be found; its text is formatted from the client name and owner,
 * and equality and hashing cover both.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error when a named client or a client that belongs to an owner is not found.
 */
public class ClientNotFoundError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ClientNotFound";
    @NotNull
    private final String clientName;
    @NotNull
    private final String clientOwner;

    /**
     * Constructor.
     * @param clientName The client name.
     * @param clientOwner The client owner.
     */
    public ClientNotFoundError(@NotNull String clientName, @NotNull String clientOwner) {
        this.clientName = clientName;
        this.clientOwner = clientOwner;
    }

    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // Name fills placeholder 0 and owner fills placeholder 1 when RXMsg formats the message. A
        // new array is built on each call, so the in-place replacement in RXMsg.getMessage never
        // touches a shared array.
        return new Object[] { clientName, clientOwner };
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        ClientNotFoundError that = (ClientNotFoundError) obj;

        // Both fields are declared not null, so they are compared without null checks, and both
        // must match.
        return clientName.equals(that.clientName) &&
            clientOwner.equals(that.clientOwner);
    }

    @Override
    public int hashCode() {
        // Starts from the class hash given by RXMsg and folds in each field with the usual 31
        // multiplier, over the same fields equals compares.
        int result = super.hashCode();
        result = 31 * result + clientName.hashCode();
        result = 31 * result + clientOwner.hashCode();
        return result;
    }
}
