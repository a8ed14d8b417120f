/*
 * Runs one connection to a font server on a single-threaded buffered channel. Requests arrive
 * through the inner request handler, which requires consecutive sequence numbers, writes each
 * request to the output buffer and flushes it. Meanwhile read() parses responses from the input
 * buffer and dispatches each one to the response sink. Synchronous requests are registered with
 * the response reader before they are written, so the reader can tell what reply to expect.
 * Protocol errors, unexpected exceptions, close requests and lost input all lead to a single
 * shutdown, which sends a close-connection response to the sink and then closes the channel.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.fsprotocol.envelope.CloseConnectionRequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.CloseConnectionResponseEnvelope;
import com.meldavex.rx.fsprotocol.envelope.FSRequestChannelEnvelope;
import com.meldavex.rx.fsprotocol.envelope.FSResponseChannelEnvelope;
import com.meldavex.rx.fsprotocol.envelope.FSResponseEnvelope;
import com.meldavex.rx.fsprotocol.envelope.request.FSRequestEnvelope;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.general.ConnectionLostError;
import com.meldavex.rx.messages.session.ServerCommunicationError;
import com.meldavex.rx.nio.BufferedChannelSingleThreaded;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.session.nio.InvalidProtocolException;
import com.meldavex.rx.session.nio.XByteBuffer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FontServerChannel extends BufferedChannelSingleThreaded<XByteBuffer> {

    @NotNull
    private final FSRequestWriter writer;

    /**
     * Shared by both directions: the request path registers synchronous requests through
     * addRequest, and read() uses it to parse the replies.
     */
    private final FSResponseReader reader;
    private final RequestHandler requestHandler = new RequestHandler();
    private EnvelopeHandler<FSResponseChannelEnvelope> responseSink;
    /**
     * The most recently accepted request; the next request must carry its sequence number plus
     * one, and while this is null the first request must carry 1.
     */
    private FSRequestEnvelope lastRequestEnvelope;
    // True once the channel has been shut down
    private boolean shutdown;

    /**
     * Package-private; FontServerChannelFactory builds it on the NIO channel's executor once the
     * handshake has succeeded.
     */
    FontServerChannel(NioChannel channel, InputBuffer<XByteBuffer> inputBuffer, OutputBuffer<XByteBuffer> outputBuffer,
            Logger logger) {
        super(channel, inputBuffer, outputBuffer, logger);

        writer = new FSRequestWriter();

        reader = new FSResponseReader(logger);
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getName() {
        return "FontServerChannel[" +getChannel().getName() +"]";
    }

    /**
     * Drains as many complete responses as the input buffer currently holds, stopping when the
     * reader returns null or input has been shut down.
     */
    @Override
    protected void read() {
        boolean keepReading = true;
        InputBuffer<XByteBuffer> inputBuffer = getInputBuffer();

        while (keepReading && (! isInputShutdown())) {
            FSResponseEnvelope envelope = null;

            try {
                envelope = reader.read(inputBuffer);
                if (envelope != null) {
                    logger.trace("{}: Read {}", getName(), envelope);
                    // Reading is enabled only while a sink is set (see updateReadInterest), so
                    // responseSink is expected to be non-null here.
                    getExecutor().dispatch(responseSink, envelope);
                }
            } catch (InvalidProtocolException e) {
                // The response data received was invalid. The server is sending data that can't be parsed, so shut down.
                logger.error(getName() + ": Read invalid response", e);
                shutdown(new ServerCommunicationError());
            } catch (Throwable e) {
                // Something unexpected happened, either a bug in the reading code or a transient problem such as
                // out of memory.
                logger.error(getName() +": Unhandled exception reading from font server channel", e);
                shutdown(new ServerCommunicationError());
            } finally {
                // After an exception the envelope is still null, so the loop ends after a shutdown
                // as well as when no complete response is buffered; a parsed envelope is released
                // once dispatch returns.
                if (envelope != null) {
                    envelope.release();
                } else {
                    keepReading = false;
                }
            }            
        }
    }

    private void updateReadInterest() {
        // Read interest follows the sink, so no reads are triggered while there is nowhere to
        // dispatch their responses.
        setReadInterest(responseSink != null);
    }

    /**
     * The shutdown flag makes this run at most once. A null error means an orderly close and is
     * logged at debug level, a lost connection at warn level, and anything else at error level;
     * the sink is told through a CloseConnectionResponseEnvelope before the channel closes.
     */
    private void shutdown(@Nullable RXError error) {
        if (! shutdown) {
            shutdown = true;

            if (error != null) {
                if (! (error instanceof ConnectionLostError)) {
                    logger.error(getName() + " shutting down with error: " + error);
                } else {
                    logger.warn(getName() + " shutting down due to connection loss");
                }
            } else {
                logger.debug("{} shutting down", getName());
            }

            CloseConnectionResponseEnvelope envelope = CloseConnectionResponseEnvelope.create(error);
            getExecutor().dispatchAndRelease(responseSink, envelope);
            // The envelope is released by the code above.

            close(true);
        }
    }

    @Override
    protected void afterInputShutdown() {
        // A deliberate shutdown has already set the flag, so input closing afterwards is not
        // reported as a lost connection.
        super.afterInputShutdown();
        // Send an error response - un-expected lost connection.
        if (!shutdown) {
            shutdown(new ConnectionLostError());
        }
    }

    /*============================================================================================================================
    | Getter & Setter Methods
    \---------------------------------------------------------------------------------------------------------------------------*/
    public EnvelopeHandler<FSRequestChannelEnvelope> getRequestHandler() {
        return requestHandler;
    }

    /**
     * Receives the envelopes bound for the font server; every branch handles its envelope fully
     * and returns null.
     */
    private class RequestHandler extends AbstractEnvelopeHandler<FSRequestChannelEnvelope> {

        @Override
        public final @Nullable EnvelopeHandler<FSRequestChannelEnvelope> handle(FSRequestChannelEnvelope envelope) {
            switch (envelope.getType()) {
                case FONT_SERVER_REQUEST:
                    return handleFSRequest((FSRequestEnvelope) envelope);
                case CLOSE_CONNECTION:
                    return handleCloseRequest((CloseConnectionRequestEnvelope) envelope);
                // Any other envelope type is only logged and otherwise ignored.
                default:
                    logger.warn(getName() + ": Unexpected request type: " + envelope.getType());
            }
            return null;
        }

        private @Nullable EnvelopeHandler<FSRequestChannelEnvelope> handleFSRequest(FSRequestEnvelope envelope) {
            // For example, once request 5 has been accepted the next must be 5 + 1 = 6, and before
            // any request the first must be 1; a gap or a repeat shuts the channel down instead of
            // sending.
            long expectedSequenceNumber = (lastRequestEnvelope != null) ? lastRequestEnvelope.getSequenceNumber() + 1 : 1;
            if (envelope.getSequenceNumber() != expectedSequenceNumber) {
                logger.error(getName() + ": Unexpected sequence number: " + envelope.getSequenceNumber()
                        + " (" + expectedSequenceNumber + " was expected)");
                shutdown(new ServerCommunicationError());
            } else {
                // Recorded before writing, so a dropped or failed write still advances the
                // expected sequence number.
                lastRequestEnvelope = envelope;

                // If the request being sent is synchronous then add the request details to the reader, so it knows what type of
                // response to expect.
                if (envelope.getRequest().isSynchronous()) {
                    reader.addRequest(envelope.getSequenceNumber(), envelope.getRequest().getMajorOpCode(),
                            envelope.getRequest().getMinorOpCode());
                }

                // A null output buffer means output has been shut down; the request is dropped
                // even though it was already recorded and, if synchronous, registered with the
                // reader.
                OutputBuffer<XByteBuffer> outputBuffer = getOutputBuffer();
                if (outputBuffer != null) {
                    try {
                        logger.trace("{}: Writing {}", getName(), envelope);
                        writer.write(envelope, outputBuffer);
                        flush();
                    } catch (Throwable e) {
                        // Write failures call close(true) directly rather than shutdown, so this
                        // path dispatches no close response.
                        logger.error(getName() + ": Unhandled exception writing to font server channel", e);
                        close(true);
                    }
                } else {
                    logger.debug("{}: Dropping request due to output being shutdown: {}", getName(), envelope);
                }
            }

            return null;
        }
        
        private @Nullable EnvelopeHandler<FSRequestChannelEnvelope> handleCloseRequest(CloseConnectionRequestEnvelope envelope) {
            // Passes on the envelope's error, which may be null, so an orderly close reports a
            // null error to the sink.
            shutdown(envelope.getError());
            return null;
        }

        @Override
        public String toString() {
            return getName() +".RequestHandler";
        }
    }

    /**
     * Setting or clearing the sink also switches reading on or off.
     */
    public void setResponseSink(EnvelopeHandler<FSResponseChannelEnvelope> sink) {
        responseSink = sink;
        updateReadInterest();
    }
}
