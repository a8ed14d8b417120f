package com.meldavex.rx.xclients.connection;

import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/**
 * An exception thrown when a X server request produces an error reply rather than the expected reply.
 */
public class ErrorReplyException extends RuntimeException
{
    /** Any earlier asynchronous errors that were received prior to the error reply. */
    public final IRawError[] priorErrors;
    /** The reply that reported an error for the request */
    public final IRawResponse requestResponse;

    /**
     * priorErrors may be null or empty; getFirstError then falls back to requestResponse.
     */
    ErrorReplyException(String message, IRawError[] priorErrors, IRawResponse requestResponse)
    {
        super(message);
        this.priorErrors = priorErrors;
        this.requestResponse = requestResponse;
    }

    /**
     * Java serialization calls this private hook, so writing an instance always fails with this
     * exception.
     */
    @SuppressWarnings("MethodOverridesPrivateMethodOfSuperclass")
    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        throw new RuntimeException("this class should not be serialized");
    }

    /**
     * Returns an error reported by the X server for the failed request (either the reported error or the first
     * error reported prior to a reply being received).
     * @return the prior asynchronous error or the synchronous error reported for the request
     */
    public IRawError getFirstError()
    {
        // The earliest prior asynchronous error takes precedence; otherwise the request's own
        // response is returned as an IRawError.
        return priorErrors != null && priorErrors.length > 0 ? priorErrors[0] : (IRawError)requestResponse;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ErrorReplyException that = (ErrorReplyException)o;

        // Arrays.equals treats two null arrays as equal and compares elements in order.
        return Arrays.equals(priorErrors, that.priorErrors) && (requestResponse != null ? requestResponse.equals(that.requestResponse) : that.requestResponse == null);
    }

    @Override
    public int hashCode()
    {
        // Mirrors equals: a null array or response contributes 0 before the 31 multiplier combines
        // the fields.
        int result = priorErrors != null ? Arrays.hashCode(priorErrors) : 0;
        result = 31*result + (requestResponse != null ? requestResponse.hashCode() : 0);
        return result;
    }
}
