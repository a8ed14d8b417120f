/*
 * RawClientReader turns the raw ClientData and ServerData bytes of one connection into request and
 * response envelopes and writes each one to the trace file. Each direction has its own buffer. New
 * bytes are appended to whatever is left over from earlier blocks, and the matching X reader pulls
 * out as many whole envelopes as it can. The connection setup request fixes the byte order of both
 * buffers. Each decoded request is also passed to the response reader, and its sequence number is
 * kept so RawFileReader can stamp FlushOutput records.
 */
package com.meldavex.rx.xscope;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.session.nio.InvalidProtocolException;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.session.nio.XInputBuffer;
import com.meldavex.rx.session.nio.XRequestReader;
import com.meldavex.rx.session.nio.XResponseReader;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ConnectionSetupRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.error.XErrorVector;
import com.meldavex.rx.xprotocol.factory.event.XEventVector;
import com.meldavex.rx.xprotocol.factory.reply.XReplyVector;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xscope.extensionsupport.AgnosticEventVector;
import com.meldavex.rx.xscope.extensionsupport.AgnosticReplyVector;
import com.meldavex.rx.xscope.extensionsupport.AgnosticRequestVector;
import com.meldavex.rx.xserver.clientconnector.request.RawConnectionSetupRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.ClientExtensionMap;
import com.meldavex.rx.xserver.trace.TraceFileWriter;

import java.io.IOException;
import java.nio.ByteOrder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Maintains the request and response readers for a single client.
 * <p>
 * A new RawClientReader is created upon receipt of the NewClient block from the raw data file,
 * and any such RawClientReader instance is closed upon receipt of the ClientGone block.
 * <p>
 * Thus the NewClient and the ClientGone blocks bracket any interaction with any X client.
 * That interaction may include any or all of ClientData and ServerData raw input data blocks.
 */
public class RawClientReader
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * One writer is created by RawFileReader and passed to every client reader, so envelopes from
     * all connections go to the same trace file.
     */
    private final int connectionIndex;
    private final TraceFileWriter traceFileWriter;

    private final XRequestReader requestReader;
    private final XResponseReader responseReader;

    private final InputBuffer<XByteBuffer> requestBuffer;
    private final InputBuffer<XByteBuffer> responseBuffer;

    /**
     * Stays -1 until a request with a sequence number of zero or more has been read.
     */
    private long lastSequenceNumberSeen = -1;

    /**
     * File offsets where the next, possibly still incomplete, request or response begins; they are
     * used only in log messages.
     */
    private long nextRequestFileOffset = 0;
    private long nextResponseFileOffset = 0;

    /**
     * Create the client reader.
     *
     * @param connectionIndex       Connection index of client.
     * @param traceFileWriter       Trace file writer.
     */

    public RawClientReader(int connectionIndex, TraceFileWriter traceFileWriter)
    {
        this.connectionIndex = connectionIndex;
        this.traceFileWriter = traceFileWriter;

        // Every op-code from 0x80 through 0xFF, 128 in all, gets the agnostic vector, so extension
        // requests are decoded without knowing the extension; OpCode.values() must have an entry
        // at each of these indexes.
        XRequestVector requestVector = new XRequestVector(ClientExtensionMap.buildForXScope());
        for (int i = 0x80; i < 0x100; i++)
        {
            requestVector.addExtension(OpCode.values()[i], AgnosticRequestVector.instance);
        }

        requestReader = new XRequestReader(connectionIndex, requestVector, logger);

        // Replies for the same extension op-code range are handled by the agnostic reply vector.
        XReplyVector replyVector = new XReplyVector();
        for (int i = 0x80; i < 0x100; i++)
        {
            replyVector.addExtension(OpCode.values()[i], AgnosticReplyVector.instance);
        }
        XErrorVector errorVector = XErrorVector.getDefault();

        XEventVector eventVector = new AgnosticEventVector();

        responseReader = new XResponseReader(0, connectionIndex, 0, replyVector, errorVector, eventVector, logger, true);

        requestBuffer = new XInputBuffer();
        responseBuffer = new XInputBuffer();
    }

    /**
     * Return the sequence number of the last request seen.
     *
     * @return                  Sequence number.
     */
    public long getLastSequenceNumberSeen()
    {
        // RawFileReader puts this value into the FlushClientOutput record it writes for a
        // FlushOutput block.
        return lastSequenceNumberSeen;
    }

    /**
     * Handle a data block for the client.
     * <p>
     * The data block might contain either client or server data.
     *
     * @param blockType         ClientData or ServerData.
     * @param rawData           X protocol data blob.
     * @param blockNumber       Incremental block number.
     * @param blockByteOffset   Offset of block in the file.
     */
    public void handleRawData(RawFileWriter.BlockType blockType, byte[] rawData, int blockNumber, long blockByteOffset)
    {
        try
        {
            switch (blockType)
            {
            case ClientData:
                {
                    logger.trace("{}RequestBuffer: adding {} bytes to existing {} bytes",
                        RawFileReader.TRACE_INDENT,
                        rawData.length,
                        requestBuffer.position());

                    // put appends after bytes left from earlier blocks, and flip then exposes all
                    // buffered bytes for reading from the start.
                    requestBuffer.put(rawData);
                    requestBuffer.flip();

                    try
                    {
                        // An idle reader has no partial request pending, so the next request
                        // begins in this block; otherwise the offset where the partial request
                        // began is kept.
                        if (requestReader.isIdle())
                        {
                            nextRequestFileOffset = blockByteOffset;
                        }
                        for (;;)
                        {
                            XRequestEnvelope envelope = requestReader.read(requestBuffer);
                            if (envelope == null) break;

                            if (envelope instanceof ConnectionSetupRequestEnvelope)
                            {
                                ConnectionSetupRequestEnvelope csrEnvelope = (ConnectionSetupRequestEnvelope) envelope;
                                RawConnectionSetupRequest csrRequest = csrEnvelope.getRequest();
                                // X clients send 'B' for most-significant-byte-first order; any
                                // other value is taken as little-endian. Both buffers are switched
                                // because the server answers in the client's byte order.
                                ByteOrder byteOrder = (csrRequest.rawByteOrder.rawByteOrder == 'B') ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
                                requestBuffer.order(byteOrder);
                                responseBuffer.order(byteOrder);
                            }
                            else if (envelope.getRequest().getOpcode() == OpCode.PSEUDO_REQUEST)
                            {
                                // Op-code 255 is taken by the pseudo requests and cannot be traced as an extension.

                                throw new IllegalArgumentException("The XScope data file contains extension op-code 255");
                            }
                            traceFileWriter.write(envelope);
                            // The response reader receives each request after it has been traced,
                            // so it already knows the request when later server data arrives.
                            responseReader.add(envelope);
                            if (envelope.getSequenceNumber() >= 0)
                            {
                                lastSequenceNumberSeen = envelope.getSequenceNumber();
                            }

                            logger.debug("Request {} at offset 0x{}, length={}, remaining in buffer={}",
                                envelope,
                                Long.toHexString(nextRequestFileOffset),
                                envelope.getSize(),
                                requestBuffer.remaining());

                            // This is the end of this block minus the unread bytes. For example,
                            // data at offset 1000 with 64 bytes and 24 still unread gives 1040.
                            nextRequestFileOffset = blockByteOffset + rawData.length - requestBuffer.remaining();
                        }
                    }
                    finally
                    {
                        // compact moves the unread tail to the front, so the next put appends
                        // after it; this runs in finally, so it also happens when read throws.
                        requestBuffer.compact();
                    }
                    if (!requestReader.isIdle())
                    {
                        // The reader's length is counted in 4-byte units, so a length of 6 means
                        // 24 bytes. After compact, position() is the number of bytes already held
                        // for the pending request.
                        long nextRequestLengthInBytes = 4 * requestReader.getLength();
                        logger.trace("{}Next request (OpCode {}) at offset 0x{} is length {}, remaining in buffer={} (need {} bytes)",
                            RawFileReader.TRACE_INDENT,
                            requestReader.getOpcode(),
                            Long.toHexString(nextRequestFileOffset),
                            nextRequestLengthInBytes,
                            requestBuffer.position(),
                            nextRequestLengthInBytes - requestBuffer.position() - 4);
                    }
                    break;
                }
            case ServerData:
                {
                    logger.trace("{}ResponseBuffer: adding {} bytes to existing {} bytes",
                        RawFileReader.TRACE_INDENT,
                        rawData.length,
                        responseBuffer.position());

                    responseBuffer.put(rawData);
                    responseBuffer.flip();

                    try
                    {
                        // Same rule as for requests: an idle reader means the next response starts
                        // in this block.
                        if (responseReader.isIdle())
                        {
                            nextResponseFileOffset = blockByteOffset;
                        }
                        for (;;)
                        {
                            XResponseEnvelope envelope = responseReader.read(responseBuffer);
                            if (envelope == null) break;
                            traceFileWriter.write(envelope);

                            logger.debug("Response {} at offset 0x{}, length={}, remaining in buffer={}",
                                envelope,
                                Long.toHexString(nextResponseFileOffset),
                                envelope.getSize(),
                                responseBuffer.remaining());

                            // Same derivation as for requests: block end minus the bytes still
                            // unread.
                            nextResponseFileOffset = blockByteOffset + rawData.length - responseBuffer.remaining();
                        }
                    }
                    finally
                    {
                        // Keeps a partial response at the front of the buffer for the next
                        // ServerData block.
                        responseBuffer.compact();
                    }
                    if (!responseReader.isIdle())
                    {
                        // The kind and length of the pending response are not known here
                        logger.trace("{}Next response (?) at offset 0x{} is length ?, remaining in buffer={} (need ? bytes)",
                            RawFileReader.TRACE_INDENT,
                            Long.toHexString(nextResponseFileOffset),
                            responseBuffer.position());
                    }
                    break;
                }
            default:
                {
                    // RawFileReader routes only ClientData and ServerData blocks here.
                    throw new IllegalStateException("Unexpected block type in client reader: " + blockType);
                }
            }
        }
        catch (InvalidProtocolException | IOException e)
        {
            // processBlocks catches only IOException and its subclasses, so this unchecked
            // exception ends the whole conversion. The finally block in processBlocks still closes
            // the client readers.
            throw new RuntimeException(e);
        }
    }

    /**
     * Close the client.
     */
    public void close()
    {
        // clear drops any partial envelope bytes still buffered; the request and response readers
        // themselves are not reset.
        requestBuffer.clear();
        responseBuffer.clear();
    }
}
