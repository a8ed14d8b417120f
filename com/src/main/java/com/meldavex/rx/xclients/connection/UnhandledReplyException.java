/*
 * Unchecked exception for a reply the caller did not expect, keeping that reply. Equality and hash
 * code depend only on the reply, and serializing the exception fails.
 */
package com.meldavex.rx.xclients.connection;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;

import java.io.IOException;
import java.io.ObjectOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * An exception thrown when a X server request produces an unexpected reply.
 */
public class UnhandledReplyException extends RuntimeException
{
    @NotNull public final RawReply reply;

    public UnhandledReplyException(String message, @NotNull RawReply reply)
    {
        super(message);
        this.reply = reply;
    }

    @SuppressWarnings("MethodOverridesPrivateMethodOfSuperclass")
    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        // Java serialization calls this private hook, so any attempt to serialize this exception
        // fails with a RuntimeException.
        throw new RuntimeException("this class should not be serialized");
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UnhandledReplyException that = (UnhandledReplyException)o;

        // No null check is made because reply is declared non-null.
        return reply.equals(that.reply);
    }

    @Override
    public int hashCode()
    {
        return reply.hashCode();
    }
}
