/*
 * Parses a client's byte stream into request envelopes with a resumable state machine: a
 * connection setup header and body come first, then a loop of request header, optional big-request
 * length, and body. Each read call advances as far as the buffered bytes allow and returns null
 * when it stops short, keeping its state so the next call resumes. Each request is numbered one
 * more than the last request read, and a thrown InvalidRequestException still uses up its number.
 * Fatal errors park the reader in INVALID; non-fatal ones return it to reading a header.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class XRequestReader extends AbstractRequestReader
{
    private final int clientIndex;
    /**
     * Read once from the request vector; decides whether a zero length in a header starts a big
     * request or is an error.
     */
    private final boolean bigRequestsEnabled;

    private enum State
    {
        READING_CONNECTION_SETUP_HEADER,
        READING_CONNECTION_SETUP_BODY,
        READING_REQUEST_HEADER,
        READING_BIG_REQUEST_LENGTH,
        READING_REQUEST_BODY,
        READING_INVALID_VSW5_REQUEST_BODY,
        INVALID,
    }

    private State state = State.READING_CONNECTION_SETUP_HEADER;
    /**
     * Sequence number of the request being parsed, set each time a header read starts.
     */
    private long sequenceNumber;
    private long lastSequenceNumber;
    /**
     * Bytes still to discard while skipping an oversized big request body.
     */
    private int bytesLeftToConsume;

    public XRequestReader(int clientIndex, XRequestVector requestVector, Logger logger)
    {
        this(clientIndex, requestVector, logger, 0);
    }

    public XRequestReader(int clientIndex, XRequestVector requestVector, Logger logger, long firstSequenceNumber)
    {
        super(requestVector, logger);
        this.clientIndex = clientIndex;
        bigRequestsEnabled = requestVector.isExtensionEnabled(OpCode.BIG_REQUESTS);
        // A non-zero first sequence number resumes a stream past connection setup; for example 5
        // gives a last number of 4, so the next request read is numbered 5.
        state = firstSequenceNumber == 0 ? State.READING_CONNECTION_SETUP_HEADER : State.READING_REQUEST_HEADER;
        lastSequenceNumber = firstSequenceNumber == 0 ? 0 : (firstSequenceNumber - 1);
    }

    public long getLastSequenceNumber()
    {
        return lastSequenceNumber;
    }

    public boolean isIdle()
    {
        // Idle only between messages, while waiting for a header.
        switch (state) {
            case READING_CONNECTION_SETUP_HEADER:
            case READING_REQUEST_HEADER:
                return true;
            default:
                return false;
        }
    }

    @Override
    @Nullable
    public XRequestEnvelope read(InputBuffer<XByteBuffer> input) throws InvalidRequestException
    {
        try {
            XRequestEnvelope envelope = readImpl(input);
            if (envelope != null) {
                lastSequenceNumber = envelope.getSequenceNumber();
            }
            return envelope;
        }
        catch (InvalidRequestException e) {
            // The failed request still uses up its sequence number, so the next header is read as
            // the request after it.
            lastSequenceNumber = e.getSequenceNumber();
            if (e.isFatal()) {
                // Fatal errors stop parsing; every later read only logs a warning and returns
                // null.
                setState(State.INVALID);
            }
            else {
                setState(State.READING_REQUEST_HEADER);
            }
            throw e;
        }
    }

    @Nullable
    private XRequestEnvelope readImpl(InputBuffer<XByteBuffer> input) throws InvalidRequestException
    {
        loop:
        while (true) {
            switch (state) {
                case READING_CONNECTION_SETUP_HEADER: {
                    int length = readConnectionSetupRequestHeader(clientIndex, input, true);
                    if (length >= 0) {
                        setState(State.READING_CONNECTION_SETUP_BODY);
                        continue loop;
                    }
                    break loop;
                }

                case READING_REQUEST_HEADER: {
                    // Recomputed on every entry to this state, so the number advances only after a
                    // request has been returned or has failed.
                    sequenceNumber = lastSequenceNumber + 1;
                    int length = readHeader(input);
                    // A positive length moves on to the body and zero marks a big request. A
                    // negative result leaves the state unchanged and returns null, so the next
                    // call reads the header again.
                    if (length > 0) {
                        setState(State.READING_REQUEST_BODY);
                        continue loop;
                    }
                    else if (length == 0) {
                        if (bigRequestsEnabled) {
                            setState(State.READING_BIG_REQUEST_LENGTH);
                            continue loop;
                        }
                        // Without BIG-REQUESTS enabled, a zero length is a fatal error.
                        throw new InvalidRequestLengthException("is insufficient for this request", true, clientIndex, sequenceNumber, getOpcode(), getDetail(), length, false, requestVector.getFactory(getOpcode(), getDetail()), null);
                    }
                    break loop;
                }

                case READING_CONNECTION_SETUP_BODY: {
                    XRequestEnvelope envelope = readConnectionSetupRequestBody(clientIndex, input);
                    // On null the state is kept, so the next call tries the setup body again.
                    if (envelope != null) {
                        setState(State.READING_REQUEST_HEADER);
                    }
                    return envelope;
                }

                case READING_BIG_REQUEST_LENGTH:
                    try {
                        int length = readBigRequestLength(clientIndex, sequenceNumber, input);
                        if (length > 0) {
                            // Lengths up to 0x003fffff quads are accepted. Exactly 0x00400000 is
                            // skipped and then rejected, and anything larger is a fatal error at
                            // once.
                            if (length <= 0x003fffff) {
                                setState(State.READING_REQUEST_BODY);
                                continue loop;
                            }
                            else if (length == 0x00400000) {
                                /*
                                 * A request of exactly this length has its body skipped first,
                                 * then a length error is raised once all of it has been consumed.
                                 */

                            int quadsToConsume = length - 2;

                            // Two quads, the header and the extended length, have already been
                            // read; for 0x00400000 quads this leaves 4194302 quads, or 16777208
                            // bytes to discard.
                            bytesLeftToConsume = quadsToConsume << 2;
                            logger.warn("The length specified in the request header (" + (length & 0xFFFFFFFFL) + " quads) exceeds the server maximum. Consuming " + (quadsToConsume) + " quads before sending a bad length error.");

                            setState(State.READING_INVALID_VSW5_REQUEST_BODY);
                            continue loop;
                            }
                            throw new InvalidRequestLengthException("exceeds the server maximum", true, clientIndex, sequenceNumber, getOpcode(), getDetail(), getLength(), true, requestVector.getFactory(getOpcode(), getDetail()), null);
                        }
                        break loop;
                    }
                    catch (InvalidRequestLengthException e)
                    {
                        // Any length error reporting a length of 1 becomes a non-fatal
                        // insufficient-length error, so the reader goes back to reading headers
                        // instead of becoming INVALID.
                        if (e.getLength() == 1)
                        {
                            throw new InvalidRequestLengthException("is insufficient for this request", false, clientIndex, sequenceNumber, getOpcode(), getDetail(), getLength(), true, requestVector.getFactory(getOpcode(), getDetail()), null);
                        }
                        throw e;
                    }


                case READING_REQUEST_BODY:
                {
                    XRequestEnvelope envelope = readRequestBody(clientIndex, sequenceNumber, input);
                    if (envelope != null) {
                        setState(State.READING_REQUEST_HEADER);
                    }
                    return envelope;
                }

                case READING_INVALID_VSW5_REQUEST_BODY:
                {
                    // Returns normally until every byte has been discarded, so this state keeps
                    // read returning null across calls.
                    readInvalidVsw5RequestBody(input);
                    break loop;
                }

                case INVALID:
                {
                    // No bytes are consumed here, so the input stays buffered.
                    logger.warn("XRequestReader called in invalid state");
                    break loop;
                }
            }
        }
        return null;
    }

    private void readInvalidVsw5RequestBody(InputBuffer<XByteBuffer> input) throws InvalidRequestLengthException
    {
        // Discards at most what is currently buffered; the remainder is left for later calls.
        XByteBuffer buffer = input.need(0);
        assert buffer != null;

        /*
            We don't actually care what's in the request body, what we
            need to do here is discard the proper number of bytes.
         */

        int bytesToConsume = Math.min(bytesLeftToConsume, buffer.remaining());
        bytesLeftToConsume -= bytesToConsume;
        buffer.position(buffer.position() + bytesToConsume);

        if (bytesLeftToConsume == 0) {
            // Thrown as non-fatal once the whole body has been skipped, so read() sends the reader
            // back to READING_REQUEST_HEADER, aligned on the next request.
            throw new InvalidRequestLengthException(
                        "exceeds the server maximum", false, clientIndex,
                        sequenceNumber, getOpcode(), getDetail(), getLength(),
                        true, requestVector.getFactory(getOpcode(), getDetail()), null);
        }
    }

    private void setState(State state)
    {
        // The trace detail depends on the state being left: header fields after a header, and the
        // length after a big-request length.
        switch (this.state) {
            case READING_REQUEST_HEADER:
                logger.trace("Read state changed: {}->{} (opcode={}; detail={}; length={})",
                        this.state,
                        state,
                        getOpcode(),
                        getDetail(),
                        getLength());
                break;
            case READING_BIG_REQUEST_LENGTH:
                logger.trace("Read state changed: {}->{} (length={})",
                        this.state,
                        state,
                        getLength());
                break;
            default:
                logger.trace("Read state changed: {}->{}", this.state, state);
                break;
        }
        this.state = state;
    }
}
