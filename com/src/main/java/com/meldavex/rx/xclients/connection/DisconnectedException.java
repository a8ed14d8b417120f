/*
 * Unchecked exception signalling that the X server connection has closed, optionally carrying the
 * message that explains why. Equality and hash code depend only on that message, so two instances
 * with equal reasons, or both without one, compare equal.
 */
package com.meldavex.rx.xclients.connection;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.Nullable;

public class DisconnectedException extends RuntimeException
{
    private final RXMsg reason;

    public DisconnectedException(@Nullable RXMsg reason)
    {
        // With a null reason the generic closed-connection text becomes the message.
        super(reason != null ? reason.getMessage() : "X server connection closed");
        this.reason = reason;
    }

    @Nullable
    public RXMsg getReason()
    {
        return reason;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DisconnectedException that = (DisconnectedException)o;

        return reason != null ? reason.equals(that.reason) : that.reason == null;
    }

    @Override
    public int hashCode()
    {
        return reason != null ? reason.hashCode() : 0;
    }
}
