/*
 * Client-side channel to the X server that forwards request envelopes to the server and turns
 * server bytes into response envelopes. Requests enter through RequestHandler, which checks
 * sequence numbers, hands each to the XResponseReader and writes it to the output buffer. read()
 * decodes responses and dispatches them through ResponseHandler, which records extension opcodes
 * from QueryExtension replies before passing each envelope to the response sink. The writer and
 * reader share one ClientExtensionMap, so opcodes learned from replies shape later encoding and
 * decoding. Shutdown runs once, triggered by a shutdown pseudo request, a protocol error or lost
 * input, and sends a pseudo shutdown event downstream before closing.
 */
package com.meldavex.rx.xclients.connection;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXMsg;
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
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.session.nio.XRequestWriter;
import com.meldavex.rx.session.nio.XResponseReader;
import com.meldavex.rx.util.debug.AssertThread;
import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoShutdownEventEnvelope;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryExtensionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryExtensionRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawShutdownRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.ClientExtensionMap;

import java.util.LinkedList;
import java.util.Queue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A channel that represents a client connection to the X server.
 */
// TODO: Should server side input/output shutdown be better communicated to clients?
public final class XServerChannel
    extends BufferedChannelSingleThreaded<XByteBuffer>
    implements XRequestEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>
{
    private final RawConnectionSetupReply connectionSetupReply;

    /**
     * Index the server assigned in the connection setup reply, used in log names and by the
     * reader.
     */
    private final int clientIndex;
    private final XRequestWriter writer;
    private final XResponseReader reader;
    private final RequestHandler requestHandler = new RequestHandler();
    private final ResponseHandler responseHandler = new ResponseHandler();
    private final AssertThread assertThread = DebugFactory.buildThreadAsserter();
    /**
     * Where decoded responses go; read interest follows whether this is set.
     */
    private EnvelopeHandler<XResponseEnvelope> responseSink;
    /**
     * QueryExtension requests in send order; X replies arrive in request order, so each
     * QueryExtension reply takes the head of this queue to learn which extension it answers.
     */
    private final Queue<RawQueryExtensionRequest> queryExtensionRequestQueue = new LinkedList<>();
    /**
     * Shared by writer and reader, so an entry added from a QueryExtension reply affects both.
     */
    private final ClientExtensionMap extensionMap = new ClientExtensionMap();
    /**
     * Last accepted request; its sequence number plus one is the next one expected.
     */
    private XRequestEnvelope lastRequestEnvelope;
    /**
     * Set by the first shutdown so later shutdown calls do nothing.
     */
    private boolean shutdown;

    XServerChannel(
        NioChannel channel,
        InputBuffer<XByteBuffer> inputBuffer,
        OutputBuffer<XByteBuffer> outputBuffer,
        RawConnectionSetupReply connectionSetupReply,
        Logger logger)
    {
        super(channel, inputBuffer, outputBuffer, LogManager.getLogger());
        this.connectionSetupReply = connectionSetupReply;
        this.clientIndex = connectionSetupReply.reply.getClientIndex();
        // TODO: Should the server support protocol versions other than 1.0?
        this.writer = new XRequestWriter(extensionMap);
        // Built after clientIndex is assigned because it is given getClientIndex().
        this.reader = new XResponseReader(-1, getClientIndex(), 1, extensionMap, logger);
        assert assertThread.isFirstThread();
    }


    public String getClientName()
    {
        return "Client " + getClientIndex();
    }


    public int getClientIndex()
    {
        return clientIndex;
    }

    public RawConnectionSetupReply getConnectionSetupReply()
    {
        return connectionSetupReply;
    }


    @Override
    protected void read()
    {
        // Keeps decoding while whole responses are available in the input buffer.
        boolean keepReading = true;
        InputBuffer<XByteBuffer> inputBuffer = getInputBuffer();

        while (keepReading && !isInputShutdown())
        {
            XResponseEnvelope envelope = null;

            try
            {
                envelope = reader.read(inputBuffer);
                if (envelope != null)
                {
                    if (logger.isTraceEnabled()) logger.trace(getClientName() + ": Read " + envelope);
                    // Each decoded envelope is dispatched to ResponseHandler through the executor
                    // and released in the finally block.
                    getExecutor().dispatch(responseHandler, envelope);
                }
            }
            catch (InvalidProtocolException e)
            {
                logger.error(getClientName() + ": Read invalid response", e);
                // A malformed response shuts the connection down with a communication error; the
                // null envelope then ends the loop.
                shutdown(new ServerCommunicationError());
            }
            catch (Throwable e)
            {
                logger.error(getClientName() + ": Unhandled exception reading from X server channel", e);
                shutdown(new ServerCommunicationError());                
            }
            finally
            {
                // When nothing was decoded, either because no complete response is buffered or
                // because an exception was thrown, the loop stops.
                if (envelope != null)
                {
                    envelope.release();
                }
                else
                {
                    keepReading = false;
                }
            }
        }
    }

    private void updateReadInterest()
    {
        // Read readiness is requested only while a response sink is set.
        setReadInterest(responseSink != null);
    }

    private void shutdown(@Nullable RXMsg reason)
    {
        assert assertThread.isFirstThread();

        // The flag makes shutdown idempotent: a second reason, such as connection loss after a
        // requested shutdown, is neither logged nor forwarded.
        if (!shutdown)
        {
            shutdown = true;

            if (reason != null)
            {
                if (reason instanceof ConnectionLostError)
                {
                    if (logger.isDebugEnabled()) logger.debug(getClientName() + " shutting down due to connection loss");
                }
                else if (reason instanceof RXError)
                {
                    logger.error(getClientName() + " shutting down with error: " + reason);
                }
                else
                {
                    logger.debug("{} shutting down with message: {}", getClientName(), reason);
                }
            }
            else
            {
                logger.debug("{} shutting down", getClientName());
            }

            // Tell the response handler that the client connection is shutting down
            PseudoShutdownEventEnvelope envelope = PseudoShutdownEventEnvelope.create(-1, reason);
            // The pseudo event goes through ResponseHandler, which passes it to the sink, so
            // downstream learns of the shutdown and its reason before the channel closes.
            getExecutor().dispatchAndRelease(responseHandler, envelope);

            close(true);
        }
    }

    @Override
    protected void afterInputShutdown()
    {
        super.afterInputShutdown();

        assert assertThread.isFirstThread();

        // Input closing without an earlier shutdown counts as connection loss, which is logged
        // only at debug level.
        if (!shutdown)
        {
            shutdown(new ConnectionLostError());
        }
    }

    @Override
    @NotNull
    public EnvelopeHandler<XRequestEnvelope> getRequestHandler()
    {
        return requestHandler;
    }

    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope>
    {
        @Override
        public final EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope)
        {
            // Pseudo requests control this channel and are never sent to the server.
            if (envelope.isPseudo())
            {
                if (envelope.isShutdown())
                {
                    RawShutdownRequest request = (RawShutdownRequest)envelope.getRequest();
                    shutdown(request.reason);
                }
                else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOFlushClientOutput))
                {
                    flush();
                }
                else
                {
                    logger.warn(getClientName() + ": Received unexpected pseudo request: " + envelope);
                }

                // Since we never write pseudo-request envelopes to the server we can end the processing here
                return null;
            }

            // Requests must arrive with consecutive sequence numbers
            long expectedSequenceNumber = lastRequestEnvelope != null ? lastRequestEnvelope.getSequenceNumber() + 1 : 1;
            // After request 7, only 8 is accepted, and the first request must be 1; any gap or
            // repeat shuts the channel down with a communication error.
            if (envelope.getSequenceNumber() != expectedSequenceNumber)
            {
                logger.error("Unexpected sequence number: " + envelope.getSequenceNumber() + " (" + expectedSequenceNumber + " was expected)");
                shutdown(new ServerCommunicationError());
                return null;
            }

            lastRequestEnvelope = envelope;
            // The reader is told of each accepted request, including ones later dropped because
            // output is shut down.
            reader.add(envelope);

            // Special handling for extension requests
            if (envelope.isRequest(OpCode.QUERY_EXTENSION))
            {
                // Queued in send order so ResponseHandler can pair it with its reply.
                queryExtensionRequestQueue.add((RawQueryExtensionRequest) envelope.getRequest());
            }

            // Write the request to the output buffer if possible
            OutputBuffer<XByteBuffer> outputBuffer = getOutputBuffer();

            if (outputBuffer != null)
            {
                try
                {
                    if (logger.isTraceEnabled()) logger.trace(getClientName() + ": Writing " + envelope);
                    writer.write(envelope, outputBuffer);

                    // Flush the server connection if necessary
                    if (outputBuffer.getSize() > 50000)
                    {
                        // Only a backlog above 50000 bytes forces a flush here; a smaller one
                        // stays buffered until a flush pseudo request.
                        flush();
                    }
                }
                catch (Throwable e)
                {
                    logger.error(getClientName() + ": Unhandled exception writing to X server channel", e);
                    // A write failure closes the channel directly rather than through shutdown, so
                    // no pseudo shutdown event is sent and the shutdown flag stays unset.
                    close(true);                                      
                }
            }
            else
            {
                // TODO: Means output is shutdown. Can we do anything?
                logger.debug("{}: Dropping request due to output being shutdown: {}", getClientName(), envelope);
            }
            
            // The request is now in the output buffer, so it needs no further handler.
            return null;
        }

        @Override
        public String toString()
        {
            return "XClient[" + getClientIndex() + "].RequestHandler";
        }
    }

    @Override
    public void setResponseSink(EnvelopeHandler<XResponseEnvelope> responseSink)
    {
        this.responseSink = responseSink;
        // Setting or clearing the sink switches reading on or off at once.
        updateReadInterest();
    }

    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope>
    {
        @Override
        public final EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope)
        {
            // Handle query extension replies
            if (envelope.isReply())
            {
                RawReply reply = (RawReply)envelope.getResponse();
                if (reply.getMajorOpCode() == OpCode.QUERY_EXTENSION)
                {
                    // The reply carries the major opcode, first event and first error but not the
                    // extension name, so the name comes from the oldest queued request.
                    RawQueryExtensionRequest queryRequest = queryExtensionRequestQueue.remove();
                    RawQueryExtensionReply queryReply = (RawQueryExtensionReply)reply;
                    OpCode opcode = OpCode.getOpCodeForExtension(queryRequest.name);
                    // Extensions without a known OpCode are skipped and stay unmapped in both
                    // writer and reader.
                    if (opcode != null)
                    {
                        extensionMap.add(opcode, queryReply.major, queryReply.firstEvent, queryReply.firstError);
                        // The reader's reply vector also learns the extension so its replies can
                        // be decoded.
                        reader.getReplyVector().addExtension(opcode);
                    }
                }
            }

            // Every response, including the pseudo shutdown event, goes on to the current sink;
            // with no sink set this returns null.
            return responseSink;
        }

        @Override
        public String toString()
        {
            return "XClient[" + getClientIndex() + "].ResponseHandler";
        }
    }
}
