/*
 * Base for the endpoint's queued start and reset tasks, each of which is an AsyncTask future. The
 * endpoint calls sendResponse when the task becomes current, handleRequest when the answering
 * pseudo request arrives, or shutdown to fail it. Exceptions from the subclass steps become the
 * task's exception and are not thrown to the endpoint. An unexpected Throwable is also logged as a
 * warning, while an RXException is not.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.session.NotRunningError;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ClientConnectorEndPointTask<ResultType, RequestType extends RawRequest>
        extends AsyncTask<ResultType> {
    /**
     * Used to reach the executor and logger, and to look up the response sink at dispatch time.
     */
    protected final ClientConnectorEndPoint clientConnector;

    ClientConnectorEndPointTask(@NotNull final ClientConnectorEndPoint clientConnector) {
        super(clientConnector.getExecutor(), ClientConnectorEndPoint.logger);
        this.clientConnector = clientConnector;
    }

    public final void sendResponse() {
        try {
            sendResponseImpl();
        } catch (RXException e) {
            setException(e);
        } catch (Throwable e) {
            logger.warn("Uncaught exception in task: ", e);
            setException(e);
        }
    }

    protected abstract void sendResponseImpl() throws RXException;

    /**
     * The DispatchResponse constructor adds a reference before execute, so the caller's reference
     * can always be released here. The envelope then lives until run releases the second
     * reference.
     */
    protected final void dispatchAndRelease(final XResponseEnvelope envelope) {
        try {
            executor.execute(new DispatchResponse(envelope));
        } finally {
            envelope.release();
        }
    }

    private class DispatchResponse implements Runnable {
        private final XResponseEnvelope envelope;

        private DispatchResponse(final XResponseEnvelope envelope) {
            this.envelope = envelope;
            this.envelope.addRef();
        }

        @Override public void run() {
            try {
                // Read when the runnable runs, not when it was queued; a missing sink fails the
                // task with an RXInternalError.
                final EnvelopeHandler<XResponseEnvelope> responseSink = clientConnector.getResponseSink();
                if (responseSink == null) {
                    logger.error("No response sink for client connector task: " + ClientConnectorEndPointTask.this);
                    throw new RXException(new RXInternalError());
                }

                executor.dispatch(responseSink, envelope);
            } catch (RXException e) {
                setException(e);
            } catch (Throwable e) {
                logger.warn("Uncaught exception in task: ", e);
                setException(e);
            } finally {
                envelope.release();
            }
        }
    }

    /**
     * A null result from handleRequestImpl still completes the task normally.
     */
    public final void handleRequest(final RequestType request) {
        try {
            final ResultType result = handleRequestImpl(request);
            setResult(result);
        } catch (RXException e) {
            setException(e);
        } catch (Throwable e) {
            logger.warn("Uncaught exception in task: ", e);
            setException(e);
        }
    }

    @Nullable
    protected abstract ResultType handleRequestImpl(RequestType request) throws RXException;

    /**
     * An RXError reason becomes the task's exception as is. A null reason or a non-error message
     * becomes NotRunningError, because instanceof is false for null.
     */
    public void shutdown(final RXMsg reason) {
        try {
            final RXError error;
            if (reason instanceof RXError) {
                error = (RXError) reason;
            } else {
                error = new NotRunningError();
            }
            throw new RXException(error);
        } catch (RXException e) {
            setException(e);
        }
    }
}
