/*
 * Manages one X client connection. read() decodes requests from the input buffer, records each as
 * outstanding, and dispatches it to the request sink through the channel executor. Responses go
 * into responseHandler1, which feeds the inner ResponseHandler. That handler retires outstanding
 * requests by sequence number, acts on pseudo events and writes real responses to the output
 * buffer. The read path and the response handler share the outstanding counters, and
 * updateReadInterest reads them: reading is on only while there is a sink, the priority-scaled
 * throttle limits are not reached, and the client is neither asleep nor blocked by a server grab.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.BufferedChannelSingleThreaded;
import com.meldavex.rx.nio.Server;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandlerWithQueue;
import com.meldavex.rx.nio.envelope.EnvelopeVisitor;
import com.meldavex.rx.session.LogEnvelopeVisitor;
import com.meldavex.rx.session.ProtocolDebugContextFactory;
import com.meldavex.rx.session.ProtocolLogger;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ConnectionSetupReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientGoneRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.FlushClientOutputRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.InvalidRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetPriorityEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawConnectionSetupRequest;
import com.meldavex.rx.xserver.dix.XServerAtomFactory;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.LogIndent;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XClient extends BufferedChannelSingleThreaded<XByteBuffer>
        implements XResponseEndPoint<EnvelopeHandlerWithQueue<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>> {

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                      Constants
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final Logger logger = LogManager.getLogger();

    public static final String PROTOCOL_DEBUG_LOGGER_NAME = "XProtocolDebugTracing_ClientConnector";

    /**
     * Base throttle limits; setPriority scales them per client by getThrottleFactor, so the limits
     * that apply are maxOutstandingRequests and maxOutstandingBytes.
     */
    private static final int MAX_OUTSTANDING_REQUESTS = SystemProperties.MaxOutstandingRequests.getInteger();
    private static final int MAX_OUTSTANDING_BYTES = SystemProperties.MaxOutstandingBytes.getInteger();

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                      Properties
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private final int clientIndex;
    private final XRequestReader reader;
    private final XResponseWriter writer;

    private final ProtocolDebugContextFactory debugContextFactory;
    private final ProtocolLogger protocolLogger;

    /**
     * Stays null until setRequestSink is called, and updateReadInterest keeps reading off while it
     * is null, so read() never dispatches without a sink.
     */
    private EnvelopeHandlerWithQueue<XRequestEnvelope> requestSink;
    /**
     * The queue handed out by getResponseHandler; it is built on this channel's executor and
     * delivers its envelopes to responseHandler2.
     */
    private final XResponseQueue responseHandler1;
    private final ResponseHandler responseHandler2 = new ResponseHandler();

    /**
     * Lowest request sequence number not yet retired by a response; it starts at 0, so the
     * connection setup request is the first entry retired.
     */
    private long nextResponseSequenceNumber;
    private int outstandingBytes = 0;
    /**
     * Sizes of outstanding requests in the order they were read; their sum is kept equal to
     * outstandingBytes, and each response retires entries from the head.
     */
    private final Queue<Integer> outstandingBytesQueue = new LinkedList<>();
    /**
     * Remembered only to warn when a response's sequence number goes backwards.
     */
    private XResponseEnvelope lastResponseEnvelope;
    private boolean sleepClient;
    private boolean serverGrabbed;
    /**
     * Set by every dispatched request and cleared when a flush pseudo request is sent, so each
     * read batch yields at most one flush.
     */
    private boolean flushClientOutputNeeded;
    private int priority;
    private int maxOutstandingRequests;
    private int maxOutstandingBytes;
    @NotNull
    private Server.ConnectionKey connectionKey;
    private boolean setupFailed;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                      Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public XClient(final int clientIndex, final XRequestVector requestVector, final NioChannel channel, @NotNull final Server.ConnectionKey connectionKey) {
        super(channel, new XInputBuffer(), new XOutputBuffer(), logger);
        this.clientIndex = clientIndex;
        this.connectionKey = connectionKey;
        setupFailed = false;

        // Process incoming X Requests
        reader = new XRequestReader(clientIndex, requestVector, logger);

        // Process outgoing X Responses (and Events)
        writer = new XResponseWriter();
        responseHandler1 = new XResponseQueue(getExecutor(), "XClient[" + clientIndex + "].ResponseQueue", responseHandler2);

        debugContextFactory = new ProtocolDebugContextFactory(XServerAtomFactory.create());
        protocolLogger = new ProtocolLogger(LogManager.getLogger(PROTOCOL_DEBUG_LOGGER_NAME), debugContextFactory);
        protocolLogger.setVerbose(LogManager.getLogger(PROTOCOL_DEBUG_LOGGER_NAME).isEnabled(Level.TRACE));

        // Priority 0 gives a factor of exactly 1.0, so a new client starts with the base limits.
        setPriority(0);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                      Object Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        return getClientName();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                      XClient Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getClientName() {
        return "Client " + clientIndex;
    }

    public int getClientIndex() {
        return clientIndex;
    }

    public int getPriority() {
        return priority;
    }

    public boolean getSetupFailed() {
        return setupFailed;
    }

    private void setPriority(final int priority) {
        this.priority = priority;
        final double factor = getThrottleFactor(priority);
        // Adding 0.5 before the int cast rounds to nearest; for example, priority 1 gives a factor
        // of about 2.0, so a base of 100 becomes 200.
        maxOutstandingRequests = (int)(factor * MAX_OUTSTANDING_REQUESTS + 0.5);
        maxOutstandingBytes = (int)(factor * MAX_OUTSTANDING_BYTES + 0.5);
    }

    /**
     * Positive priorities give factors from about 2.0 (priority 1) rising toward 10, for example
     * about 5.27 at priority 20. Negative priorities give the reciprocal, between 0.1 and about
     * 0.5.
     */
    static double getThrottleFactor(final int priority)
    {
        if (priority == 0)
        {
            return 1.0;
        }
        // Logistic curve over the priority magnitude; negative priorities use the reciprocal.
        double factor = -6.3682222 + 16.3682222 / (1 + Math.exp(-Math.abs(priority) * 0.045));
        if (priority < 0)
        {
            factor = 1 / factor;
        }
        return factor;
    }

    /**
     * Read interest is recomputed only on a real change, because a grab blocks this client's
     * reading.
     */
    public void setServerGrabbed(final boolean serverGrabbed) {
        if (this.serverGrabbed != serverGrabbed) {
            this.serverGrabbed = serverGrabbed;
            updateReadInterest();
        }
    }

    /**
     * Decodes and dispatches requests in a loop. The loop stops when no complete envelope is
     * returned, when input is shut down, or when a dispatched request reaches the throttle limits;
     * read interest is then refreshed.
     */
    @Override
    @SuppressWarnings("TypeMayBeWeakened")
    protected void read() {
        boolean keepReading = true;
        @SuppressWarnings("ConstantConditions")
        final InputBuffer<XByteBuffer> inputBuffer = getInputBuffer();
        while (keepReading && !isInputShutdown()) {
            XRequestEnvelope envelope = null;
            try
            {
                try
                {
                    envelope = reader.read(inputBuffer);
                    if (envelope != null)
                    {
                        if (logger.isTraceEnabled())
                        {
                            logger.trace("{}: Read {}", getClientName(), envelope);
                        }
                        dispatchClientRequest(envelope);
                    }
                }
                catch (final InvalidRequestException e)
                {
                    logger.debug("{}: Read invalid request: {}", getClientName(), e.getMessage());
                    // An invalid request still becomes an envelope and is dispatched like any
                    // request, so it is counted as outstanding and its sequence number stays in
                    // step with the sink.
                    envelope = InvalidRequestEnvelope.create(e.getClientIndex(), e.getSequenceNumber(), e.getLength(), e.getOpCode(), e.getDetail(), e.getError().ordinal(), e.isBigRequestLength() ? 1 : 0, e.getBadValue(), e.getMessage().length(), e.getMessage());
                    dispatchClientRequest(envelope);
                    // Sequence number 0 is the connection setup. A fatal error there closes the
                    // whole channel and marks setupFailed. A fatal error later shuts only the
                    // input side, which lets already dispatched requests still get their
                    // responses.
                    if (e.getSequenceNumber() == 0L)
                    {
                        if (e.isFatal() && !isClosed())
                        {
                            logger.warn(getClientName() + ": Closing client due to an invalid connection setup request", e);
                            setupFailed = true;
                            // Close the channel.
                            close(true);
                        }
                    }
                    else
                    {
                        if (e.isFatal() && !isInputShutdown())
                        {
                            logger.warn(getClientName() + ": Shutting down input due to an invalid request", e);
                            // Shutdown the input side of the channel.
                            shutdownInput();
                        }
                    }
                }
                catch (final Throwable t)
                {
                    // Any other failure while reading or dispatching closes the channel.
                    logger.error("Unhandled exception reading from X client channel", t);
                    close(true);
                }
            }
            finally
            {
                // The envelope is released here on every path, including after a failed dispatch.
                // The throttle check after each request can stop the batch early.
                if (envelope != null)
                {
                    envelope.release();
                    keepReading = isBelowThrottleLimits();
                }
                else
                {
                    keepReading = false;
                }
            }
        }

        updateReadInterest();
    }

    @Override
    protected void postRead() {
        // Sends one flush pseudo request after a batch that dispatched anything. Once input is
        // shut down, afterInputShutdown queues the flush instead.
        if (!isInputShutdown() && flushClientOutputNeeded) {
            dispatchFlushClientOutput();
        }

        super.postRead();
    }

    @Override
    protected void flush() {
        // The writer first moves its pending data into the output buffer, and then the superclass
        // flush can send it.
        final OutputBuffer<XByteBuffer> outputBuffer = getOutputBuffer();
        if (outputBuffer != null) {
            writer.flush(outputBuffer);
        }

        super.flush();
    }

    @Override
    protected void afterInputShutdown() {
        super.afterInputShutdown();
        // The flush is queued before the client-gone request, so the sink handles the remaining
        // output before it learns the client is gone.
        queueFlushClientOutput();
        queueClientGone();
    }

    @Override
    protected void afterOutputShutdown() {
        // Clear out the queued responses
        EnvelopeVisitor<XResponseEnvelope> queuedResponseVisitor = null;
        if (logger.isDebugEnabled()) {
            queuedResponseVisitor = new LogEnvelopeVisitor<>(logger, Level.DEBUG, getClientName() + ": Dropping queued response due to output shutdown: ");
        }
        // With output shut down, queued responses can no longer be written, so they are cleared;
        // each one is logged when debug logging is on.
        responseHandler1.clear(queuedResponseVisitor);
        super.afterOutputShutdown();
    }

    @Override
    public void setRequestSink(@Nullable final EnvelopeHandlerWithQueue<XRequestEnvelope> requestSink) {
        // Read interest follows the sink, so passing null pauses reading.
        this.requestSink = requestSink;
        updateReadInterest();
    }

    @SuppressWarnings("MagicConstant")
    private void dispatchClientRequest(final XRequestEnvelope envelope) {
        final int size = envelope.getSize();
        // The size is counted before the request is dispatched; ResponseHandler subtracts it when
        // a response with this or a later sequence number arrives.
        outstandingBytes += size;
        outstandingBytesQueue.add(size);

        if (logger.isTraceEnabled()) {
            logger.trace(getClientName() + ": Added 1 outstanding request(s) totaling " + size + " bytes (" + outstandingBytesQueue.size() + " request(s) totaling " + outstandingBytes + " bytes now outstanding)");
        }

        if (envelope.isRequest(OpCode.CONNECTION_SETUP)) {
            // Set the raw client stream byte-order, as soon as we can.
            final RawConnectionSetupRequest request = (RawConnectionSetupRequest)envelope.getRequest();
            // A raw byte of 'B' selects big-endian; any other value selects little-endian. Both
            // buffers switch at once, so the following requests and all responses use the client's
            // byte order.
            final ByteOrder rawByteOrder = (request.rawByteOrder.rawByteOrder == 'B') ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
            //noinspection ConstantConditions
            final InputBuffer<XByteBuffer> inputBuffer = getInputBuffer();
            if(inputBuffer != null) {
                inputBuffer.order(rawByteOrder);
            }
            final OutputBuffer<XByteBuffer> outputBuffer = getOutputBuffer();
            if (outputBuffer != null) {
                outputBuffer.order(rawByteOrder);
            }
        } else if (!envelope.isPseudo()) {
            // The setup request is not passed to the protocol logger, and pseudo requests are
            // skipped too.
            protocolLogger.log("", envelope.getRequest());
        }

        flushClientOutputNeeded = true;
        getExecutor().dispatch(requestSink, envelope);
    }

    private void dispatchFlushClientOutput() {
        if (flushClientOutputNeeded) {
            flushClientOutputNeeded = false;
            // The flush carries the last read sequence number, which tells the sink which requests
            // come before it.
            final FlushClientOutputRequestEnvelope envelope = FlushClientOutputRequestEnvelope.create(clientIndex, reader.getLastSequenceNumber());
            // Sent through the executor and released after dispatch, unlike
            // queueFlushClientOutput, which places the envelope straight on the sink's queue
            // during input shutdown.
            getExecutor().dispatchAndRelease(requestSink, envelope);
        }
    }


    private void queueFlushClientOutput() {
        if (flushClientOutputNeeded) {
            flushClientOutputNeeded = false;
            final FlushClientOutputRequestEnvelope envelope = FlushClientOutputRequestEnvelope.create(clientIndex, reader.getLastSequenceNumber());
            requestSink.queue(envelope);
        }
    }

    private void queueClientGone() {
        final ClientGoneRequestEnvelope envelope = ClientGoneRequestEnvelope.create(clientIndex);
        requestSink.queue(envelope);
    }

    @Override
    public EnvelopeHandler<XResponseEnvelope> getResponseHandler() {
        return responseHandler1;
    }

    @NotNull
    public Server.ConnectionKey getConnectionKey() {
        return connectionKey;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                      ResponseHandler Nested Class
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Handles queued responses: retires outstanding requests for throttling, processes pseudo events
     * and writes real responses to the client.
     */
    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope> {

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //                      Object Methods
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        public String toString() {
            return "XClient[" + clientIndex + "].ResponseHandler" ;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //                      EnvelopeHandler Methods
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        public final EnvelopeHandler<XResponseEnvelope> handle(final XResponseEnvelope envelope) {
            // Only positive sequence numbers take part in ordering checks and retirement;
            // envelopes with sequence number 0 go straight to the pseudo event and write handling
            // below.
            final long sequenceNumber = envelope.getSequenceNumber();

            if (sequenceNumber > 0L) {
                // Going backwards is only logged with both responses; processing continues.
                if (lastResponseEnvelope != null && sequenceNumber < lastResponseEnvelope.getSequenceNumber()) {
                    final ProtocolDebugContext context = debugContextFactory.get(LogIndent.REPLY.getIndent(), false);
                    logger.warn(getClientName() + ": Sequence number (" + sequenceNumber + ") before last sequence number (" + lastResponseEnvelope.getSequenceNumber() + "):"
                                + Platform.LINE_SEPARATOR + lastResponseEnvelope.getResponse().debugString(context) + envelope.getResponse().debugString(context));
                }
                lastResponseEnvelope = envelope;

                // Retires every request up to and including this one. For example, with next at 0
                // and sizes queued for requests 0, 1 and 2, a response for 1 removes two entries
                // and sets next to 2. A repeat response for 1 then retires nothing.
                if (nextResponseSequenceNumber <= sequenceNumber) {
                    final int oldOutstandingRequests = outstandingBytesQueue.size();
                    final int oldOutstandingBytes = outstandingBytes;

                    // Retire every outstanding request up to and including this sequence number.
                    while (nextResponseSequenceNumber <= sequenceNumber) {
                        nextResponseSequenceNumber++;
                        final int size = outstandingBytesQueue.remove();
                        outstandingBytes -= size;
                    }

                    if (logger.isTraceEnabled()) {
                        final int requestsRemoved = oldOutstandingRequests - outstandingBytesQueue.size();
                        final int bytesRemoved = oldOutstandingBytes - outstandingBytes;
                        logger.trace(getClientName() + ": Removed " + requestsRemoved + " outstanding request(s) totaling " + bytesRemoved + " bytes (" + outstandingBytesQueue.size() + " request(s) totaling " + outstandingBytes + " bytes now outstanding)");
                    }

                    // Freeing capacity may lift the throttle, so read interest is recomputed.
                    updateReadInterest();
                }
            }

            // Pseudo events control the connection and are never written to the client.
            if (envelope.isPseudo()) {
                if (envelope.isEvent(EventCode.FlushClientOutput)) {
                    flush();
                } else if (envelope.isEvent(EventCode.CloseClient)) {
                    close(false);
                } else if (envelope.isEvent(EventCode.SleepClient)) {
                    sleepClient = true;
                    updateReadInterest();
                } else if (envelope.isEvent(EventCode.AwakenClient)) {
                    sleepClient = false;
                    updateReadInterest();
                } else if (envelope.isEvent(EventCode.SetPriority)) {
                    final PseudoRawSetPriorityEvent raw = (PseudoRawSetPriorityEvent)envelope.getResponse();
                    // The new priority rescales this client's throttle limits and is also handed
                    // to the channel.
                    setPriority(raw.priority);
                    getChannel().setPriority(raw.priority);
                } else {
                    logger.warn(getClientName() + ": Received unexpected pseudo event: " + envelope);
                }
            } else {
                protocolLogger.log("", envelope.getResponse());

                // Write the response
                final OutputBuffer<XByteBuffer> outputBuffer = getOutputBuffer();
                if (outputBuffer != null) {
                    try {
                        if (logger.isTraceEnabled()) {
                            logger.trace(getClientName() + ": Writing " + envelope);
                        }

                        writer.write(envelope, outputBuffer);
                        // The setup reply is written before checking it; a failed setup marks
                        // setupFailed and closes the channel after the reply is in the output
                        // buffer.
                        if (envelope.isConnectionSetupReply()) {
                            final ConnectionSetupReplyEnvelope reply = (ConnectionSetupReplyEnvelope)envelope;
                            if (reply.getResponse().reply.success == 0) {
                                // Close the channel.
                                setupFailed = true;
                                close(false);
                            }
                        }
                    } catch (final Throwable t) {
                        logger.error("Unhandled exception writing to X client channel", t);
                        close(true);
                    }
                } else {
                    logger.debug("{}: Dropping response due to X client output being shut down: {}", getClientName(), envelope);
                }
            }

            return null;
        }
    }

    /**
     * Request count and bytes are both bounded. For example, with next at 5 and a request limit of
     * 3, reading is allowed up to sequence number 7 and stops at 8; the byte check is also
     * strictly below the limit.
     */
    private boolean isBelowThrottleLimits() {
        final long lastSequenceNumber = reader.getLastSequenceNumber();
        return lastSequenceNumber < nextResponseSequenceNumber + maxOutstandingRequests && outstandingBytes < maxOutstandingBytes;
    }

    private void updateReadInterest() {
        // All four conditions must hold for the channel to read.
        setReadInterest(requestSink != null && isBelowThrottleLimits() && !sleepClient && !serverGrabbed);
    }
}
