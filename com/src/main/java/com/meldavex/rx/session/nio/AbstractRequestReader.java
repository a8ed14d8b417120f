package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.session.forwarder.XReader;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ConnectionSetupRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PutImageRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBYTE_ORDER;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_BASICS;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRequestReader implements XReader<XRequestEnvelope> {

    /**
     * Only used as a candidate for the maximum below.
     */
    private static final int VSW5_PUT_IMAGE_3_LENGTH = 8_388_610;
    /**
     * Evaluates to 16,777,215, so the largest candidate wins. The unit is 4-byte words, and
     * readBigRequestLength rejects anything above it.
     */
    private static final int MAX_REQUEST_LENGTH = Math.max(
            16_777_215, Math.max(VSW5_PUT_IMAGE_3_LENGTH, 4_194_304));

    protected final XRequestVector requestVector;
    protected final Logger logger;

    /**
     * The fields below hold the state of the request currently being parsed. The header readers
     * set them and the body readers consume them, so calls must alternate header then body and
     * must not interleave.
     */
    private RawBYTE_ORDER byteOrder;
    private RawCONNECTION_BASICS connectionBasics;
    private int opcode;
    private byte detail;
    private int length;
    private boolean bigRequest;
    private int bodyByteCount;

    public AbstractRequestReader(XRequestVector requestVector, Logger logger) {
        this.requestVector = requestVector;
        this.logger = logger;
    }

    public final int getOpcode() {
        return opcode;
    }

    public final byte getDetail() {
        return detail;
    }

    public final int getLength() {
        return length;
    }

    /**
     * Reads the fixed 12-byte setup header and returns the whole request length in 4-byte words,
     * header included, or -1 if the 12 bytes are not buffered yet.
     */
    protected final int readConnectionSetupRequestHeader(int clientIndex, InputBuffer<XByteBuffer> inBuf, boolean setByteOrder) throws InvalidRequestException {
        XByteBuffer buffer = inBuf.need(12);
        if (buffer == null)
            return -1; // not enough data available yet

        byteOrder = new RawBYTE_ORDER(buffer.getINT8());
        // Only 'B' and 'l' are accepted; any other byte fails with BadValue. When setByteOrder is
        // false the buffer keeps its current order, but the byte order is still recorded for
        // readBody.
        if (byteOrder.rawByteOrder == 'B') {
            if (setByteOrder)
                buffer.order(ByteOrder.BIG_ENDIAN);
        }
        else if (byteOrder.rawByteOrder == 'l') {
            if (setByteOrder)
                buffer.order(ByteOrder.LITTLE_ENDIAN);
        } else
            throw new InvalidRequestException(true, clientIndex, 0, OpCode.CONNECTION_SETUP.ordinal(), (byte)0, 0, false,
                    ErrorCode.BadValue, byteOrder.rawByteOrder, "Invalid byte order: " + byteOrder.rawByteOrder, null);

        buffer.skipPAD8();
        int protocolMajorVersion = buffer.getCARD16();
        int protocolMinorVersion = buffer.getCARD16();
        int nameLength = buffer.getCARD16();
        int dataLength = buffer.getCARD16();
        this.connectionBasics = new RawCONNECTION_BASICS(protocolMajorVersion, protocolMinorVersion, nameLength, dataLength);
        buffer.skipPAD16();

        // The name and data are each followed by padding, so the body size is the sum of both
        // padded parts.
        bodyByteCount = nameLength + XByteBuffer.pad(nameLength) + dataLength + XByteBuffer.pad(dataLength);
        // The 12 header bytes are added before converting to words.
        length = (12 + bodyByteCount) >> 2; // convert bytes to words

        return length;
    }

    /**
     * Must follow readConnectionSetupRequestHeader, whose bodyByteCount and connectionBasics it
     * uses. Returns null if the body is not fully buffered.
     */
    protected final ConnectionSetupRequestEnvelope readConnectionSetupRequestBody(int clientIndex, InputBuffer<XByteBuffer> inBuf) throws InvalidRequestLengthException {
        XByteBuffer buffer = inBuf.need(bodyByteCount);
        if (buffer == null)
            return null; // not enough data available yet

        ConnectionSetupRequestEnvelope env = null;
        int limit = buffer.limit();
        int position = buffer.position();
        try {
            // Limiting to the body makes an over-reading parser raise BufferUnderflowException
            // instead of consuming the next request.
            buffer.limit(position + bodyByteCount);

            try {
                // Make sure that we do not read beyond the limit
                env = ConnectionSetupRequestEnvelope.readBody(clientIndex, buffer, byteOrder, connectionBasics);
            } catch (BufferUnderflowException e) {
                throw new InvalidRequestLengthException("is insufficient for this request", true, clientIndex, 0,
                        OpCode.CONNECTION_SETUP.ordinal(), (byte) 0, length, false, null, e);
            }
            // The parser must consume the body exactly. Leftover bytes mean the declared lengths
            // disagree with the contents.
            if (buffer.remaining() > 0)
                throw new InvalidRequestLengthException("is excessive for this request", true, clientIndex, 0,
                        OpCode.CONNECTION_SETUP.ordinal(), (byte) 0, length, false, null, null);

        } catch (InvalidRequestLengthException e) {
            // Position buffer to end of current request
            buffer.position(position + bodyByteCount);
            if (env != null)
                env.release(); // not going to use this one
            throw e;
        } finally {
            buffer.limit(limit); // reset original limit
        }
        return env;
    }

    /**
     * Reads the 4-byte request header and returns the length in words, or -1 if it is not buffered
     * yet. A returned 0 means a big request: readBigRequestLength must be called before
     * readRequestBody.
     */
    protected final int readHeader(InputBuffer<XByteBuffer> inBuf) {
        XByteBuffer buffer = inBuf.need(4);
        if (buffer == null)
            return -1; // not enough data available yet

        opcode = buffer.getCARD8();
        detail = buffer.getBYTE();
        length = buffer.getCARD16();
        if (length > 0) {
            // The length counts the 4 header bytes, so a length of 3 gives an 8-byte body.
            bodyByteCount = (length - 1) << 2;
            bigRequest = false;
        } else {
            // Stays 0 only until readBigRequestLength replaces it.
            bodyByteCount = 0;
            bigRequest = true;
        }

        return length;
    }

    /**
     * Read the big request length field.  Needed when readHeader() returned a length of 0.
     * @return -1 if not enough data is available, otherwise the request length in 4-byte units
     * @throws InvalidRequestLengthException if the length is too small or exceeds the maximum
     */
    protected final int readBigRequestLength(int clientIndex, long sequenceNumber, InputBuffer<XByteBuffer> inBuf) throws InvalidRequestLengthException {
        XByteBuffer buffer = inBuf.need(4);
        if (buffer == null)
            return -1; // not enough data available yet

        // An unsigned value above Integer.MAX_VALUE reads as negative, so it is caught by the "<
        // 2" check.
        length = buffer.getCARD32asInt();
        if (length < 2)
            throw new InvalidRequestLengthException("is insufficient for this request", true, clientIndex, sequenceNumber,
                    opcode, detail, length, true, requestVector.getFactory(opcode, detail), null);
        else if (length > MAX_REQUEST_LENGTH)
            throw new InvalidRequestLengthException("exceeds the server maximum", true, clientIndex, sequenceNumber,
                    opcode, detail, length, true, requestVector.getFactory(opcode, detail), null);
        // A big-request length counts the 4-byte header and the 4-byte extended length field. For
        // example, length 5 gives a 12-byte body; lengths below 2 would give a negative size.
        bodyByteCount = (length - 2) << 2;
        return length;
    }

    /**
     * Read the X request body from the buffer and wrap it in an envelope.
     *
     * Returns null if not enough data is available yet.  If the request is invalid, the buffer is positioned past
     * the request body before the exception is thrown.
     *
     * Note: This method "limits" and "unlimits" the buffer, and is not re-entrant.
     */
    @Nullable
    protected final XRequestEnvelope readRequestBody(int clientIndex, long sequenceNumber, InputBuffer<XByteBuffer> inBuf) throws InvalidRequestException {
        XByteBuffer buffer = inBuf.need(bodyByteCount);
        if (buffer == null)
            return null; // not enough data available yet

        XRequestEnvelope env = null;
        int limit = buffer.limit();
        int position = buffer.position();
        try {
            buffer.limit(position + bodyByteCount);

            // First, get the correct *request* factory, or complain.
            IRequestFactory factory = requestVector.getFactory(opcode, detail);

            if (factory == null)
                throw new InvalidRequestOpCodeException(clientIndex, sequenceNumber, opcode, detail, length, bigRequest);

            try {
                // Only the PutImage factory also receives the fault-tolerant flag.
                if (factory == PutImageRequestEnvelope.factory) {
                    // A big request's length includes the extra length word. Passing length - 1
                    // gives factories the same count a normal header would carry.
                    env = factory.readBody(clientIndex, sequenceNumber, detail, bigRequest ? length -1 : length, buffer,
                            requestVector.isFaultTolerantSession());
                }
                else {
                    env = factory.readBody(clientIndex, sequenceNumber, detail, bigRequest ? length -1 : length, buffer);
                }
            } catch (ErrorException e) {
                // Invalid field values found while decoding the request
                throw new InvalidRequestException(false, clientIndex, sequenceNumber, opcode, detail, length, bigRequest, e.getErrorCode(),
                        e.getBadValue(), e.getMessage(), e);
            } catch (BufferUnderflowException e) {
                throw new InvalidRequestLengthException("is insufficient for this request", false, clientIndex, sequenceNumber,
                        opcode, detail, length, bigRequest, factory, e);
            }
            // The factory must consume the body exactly; leftover bytes mean the length field is
            // too large for the request.
            if (buffer.remaining() > 0)
                throw new InvalidRequestLengthException("is excessive for this request", false, clientIndex, sequenceNumber,
                        opcode, detail, length, bigRequest, factory, null);
        } catch (InvalidRequestException e) {
            // Position buffer to end of current request
            buffer.position(position + bodyByteCount);

            if (env != null)
                env.release(); // not going to use this one
            throw e;
        } finally {
            buffer.limit(limit); // reset original limit
        }
        return env;
    }
}
