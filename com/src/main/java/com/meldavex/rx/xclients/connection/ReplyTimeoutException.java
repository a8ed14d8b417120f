/*
 * As a RuntimeException it can leave methods without a throws clause; both constructors pass their
 * arguments straight to the superclass.
 */
package com.meldavex.rx.xclients.connection;

/**
 * Unchecked exception for a reply that did not arrive within the timeout.
 */
public class ReplyTimeoutException extends RuntimeException
{
    public ReplyTimeoutException(String message)
    {
        super(message);
    }

    public ReplyTimeoutException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
