/*
 * Collects asynchronous errors received before a request's answer, then combines them with the
 * final reply or error into an ErrorReplyException. Each build method writes a verbose debug
 * description of every collected error into the message, asks the XServerClient to delete each
 * collected response and the final one, and passes the collected list to the exception as an
 * array. Callers add errors with addPriorError first and then call one build method.
 */
package com.meldavex.rx.xclients.connection;

import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xclients.BaseClient;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.util.ArrayList;
import java.util.List;

public final class ErrorReplyExceptionBuilder
{
    private final XServerClient client;
    private final ProtocolDebugContext context;
    private final List<IRawError> priorErrors;

    public ErrorReplyExceptionBuilder(BaseClient client)
    {
        this(client.getXServerClient(), client.getDebugContext());
    }

    public ErrorReplyExceptionBuilder(XServerClient client, ProtocolDebugContext context)
    {
        this.client = client;
        this.context = context;
        this.priorErrors = new ArrayList<>();
    }

    public boolean isEmpty()
    {
        return priorErrors.isEmpty();
    }

    public void addPriorError(IRawError error)
    {
        priorErrors.add(error);
    }

    public ErrorReplyException priorErrorsWithReply(IRawReply reply)
    {
        StringBuilder builder = new StringBuilder();
        describeAndDeletePriorErrors(builder);
        client.deleteResponse(reply);
        // The message holds only the prior errors' descriptions; unlike priorErrorsWithError, the
        // reply itself is not described.
        return new ErrorReplyException(builder.toString(), priorErrors.toArray(new IRawError[priorErrors.size()]), reply);
    }

    public ErrorReplyException priorErrorsWithError(IRawError error)
    {
        return priorErrorsWithError(error, "Error received instead of reply:"+Platform.LINE_SEPARATOR);
    }
    
    public ErrorReplyException priorErrorsWithError(IRawError error, String message)
    {
        StringBuilder builder = new StringBuilder();
        describeAndDeletePriorErrors(builder);
        builder.append(message).append(error.debugString(context));
        client.deleteResponse(error);
        return new ErrorReplyException(builder.toString(), priorErrors.toArray(new IRawError[priorErrors.size()]), error);
    }

    private void describeAndDeletePriorErrors(StringBuilder builder)
    {
        // Sets the shared debug context to indent zero and verbose output before formatting, so
        // descriptions do not inherit earlier settings; these settings stay changed afterwards.
        context.indent = 0;
        context.verbose = true;

        for (IRawError error : priorErrors)
        {
            builder.append("Prior error received:").append(Platform.LINE_SEPARATOR).append(error.debugString(context));
            client.deleteResponse(error);
        }
    }
}
