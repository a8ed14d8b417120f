/*
 * Server end of a forwarder connection, which reads request envelopes from the channel and writes
 * response envelopes to it. The compression flag held by the client manager chooses between
 * compressing and plain reader and writer, which are then wrapped in RequestReceiver and
 * ResponseSender. Responses from the pipeline first pass through an inner handler. That handler
 * drops them after output shutdown and intercepts SetCompression events for client 0 to switch
 * compression. Shutdown is propagated by sending shutdown envelopes to the request sink and the
 * response sink through the executor.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.session.compressor.RequestDecoder;
import com.meldavex.rx.session.compressor.ResponseEncoder;
import com.meldavex.rx.session.forwarder.flush.ServerSideFlushManagerFactory;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.session.nio.XResponseEndPoint;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoShutdownEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ShutdownRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetCompressionEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server side of the forwarder client.
 */
public class ServerSideForwarder
    extends ForwarderClient<XRequestEnvelope, XResponseEnvelope> 
    implements XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>> {

    public final static Logger logger = LogManager.getLogger();
    private final ResponseHandler responseHandler = new ResponseHandler();

    /**
     * Shared factory built with isSessionSide set to false, whose communication errors come from
     * SessionCommunicationErrorFactory.
     */
    public final static ForwarderClientFactory<ServerSideForwarder> forwardToSessionFactory =
        new ServerSideForwarderFactory(false, new SessionCommunicationErrorFactory());

    ServerSideForwarder(
            ForwarderClientStateManager clientManager,
            int serverIndex,
            NioChannel channel,
            InputBuffer<XByteBuffer> inputBuffer,
            OutputBuffer<XByteBuffer> outputBuffer,
            CommunicationErrorFactory communicationErrorFactory
    ) {
        super(clientManager, serverIndex, channel, inputBuffer, outputBuffer, communicationErrorFactory, ServerSideFlushManagerFactory.getInstance(), logger);
        // The reader and writer depend on the client manager's compression flag, so they are built
        // only after the base constructor has received the manager.
        buildReaderAndWriter();
    }

    @Override
    public void setRequestSink(EnvelopeHandler<XRequestEnvelope> requestSink) {
        setSink(requestSink);
    }

    @Override
    public EnvelopeHandler<XResponseEnvelope> getResponseHandler() {
        return responseHandler;
    }

    /**
     * Responses that ResponseHandler lets through continue to the handler held by the base class.
     */
    public EnvelopeHandler<XResponseEnvelope> getResponseSink() {
        return getHandler();
    }

    @Override
    protected void buildReaderAndWriter() {
        XWriter<XResponseEnvelope> innerWriter;
        XReader<XRequestEnvelope> innerReader;

        // The outer ResponseSender and RequestReceiver wrappers are the same in both branches;
        // only the inner codec changes with compression.
        if (clientManager.isCompressionEnabled()) {
            innerWriter = new ResponseEncoder(clientManager, logger);
            innerReader = new RequestDecoder(clientManager, logger);
        }
        else {
            innerWriter = new ForwardedResponseWriter(clientManager);
            innerReader = new ForwardedRequestReader(clientManager, logger);
        }

        // Assigns the base class's writer and reader fields, which replaces any earlier pair when
        // this method runs again.
        writer = new ResponseSender(clientManager, innerWriter, logger);
        reader = new RequestReceiver(clientManager, innerReader, logger);
    }

    @Override
    protected void dispatchShutdownInput(final RXError error) {
        // Input shutdown is queued as an executor task rather than dispatched in the calling
        // frame, so the shutdown request reaches the request sink only when that task runs.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                getExecutor().dispatchAndRelease(getSink(), ShutdownRequestEnvelope.create(error));
            }
        });
    }

    @Override
    protected void dispatchShutdownOutput(RXError error) {
        // Output shutdown, unlike input shutdown, is dispatched directly in the calling frame.
        getExecutor().dispatchAndRelease(getResponseSink(), PseudoShutdownEventEnvelope.create(-1, error));
    }

    private StringBuilder logBuilder() {
        return new StringBuilder().append("Server ").append(serverIndex).append(": ");
    }

    /**
     * First stage for outgoing responses; returning null ends an envelope's route here, while
     * returning a handler sends it on to that handler.
     */
    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope> {
        @Override
        public EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope) {

            // Once output is shut down, every response is dropped without reaching the sink.
            if (isOutputShutdown()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(logBuilder().append("Dropping response due to shutdown: ").append(envelope).toString());
                }
                return null;
            }

            //
            // SetCompression for client 0 is forwarded, then used to switch
            // compression on or off for this forwarder.
            //
            if (envelope.isEvent(EventCode.SetCompression)) {
                PseudoRawSetCompressionEvent event = (PseudoRawSetCompressionEvent) envelope.getResponse();
                // Only client 0's SetCompression changes this forwarder; events for other clients
                // fall through to the normal sink like any other response.
                if (event.clientIndex == 0) {
                    // The event is dispatched onward before compression is switched, and the later
                    // null return keeps it from being routed a second time.
                    getExecutor().dispatch(getResponseSink(), envelope);

                    // Any non-zero enable value turns compression on.
                    boolean enabled = event.enable != 0;
                    setCompressionEnabled(enabled);

                    if (logger.isDebugEnabled()) {
                        logger.debug(logBuilder().append("Compression enabled has been set to: " + enabled).toString());
                    }
                    return null;
                }
            }
            return getResponseSink();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "[Server " + serverIndex + "].ResponseHandler";
        }
    }
}
