package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.RawFreeCursorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A {@link XRequestEnvelope} decorator for {@link RawFreeCursorRequest}.
 * @see {@link RawFreeCursorRequest} for more details.
 */
@SuppressWarnings("javadoc")
public final class FreeCursorRequestEnvelope extends XRequestEnvelope<RawFreeCursorRequest> {

    /**
     * A factory for creating this request envelope.
     */
    public static final IRequestFactory<RawFreeCursorRequest> factory = new IRequestFactory<RawFreeCursorRequest>() {

        // The factory binds FREE_CURSOR to this envelope; the opcode and the body layout below
        // must agree.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.FREE_CURSOR;
        }

        // FreeCursor is a core request with no minor opcode.
        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        // FreeCursor has no reply in the core protocol, so it is reported as not synchronous.
        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public FreeCursorRequestEnvelope create(final RawFreeCursorRequest request)
        {
            return new FreeCursorRequestEnvelope(request);
        }

        @Override
        public FreeCursorRequestEnvelope readBody(
                final int clientIndex,
                final long sequenceNumber,
                final byte detail,
                final int length,
                final XByteBuffer buffer) throws ErrorException
        {
            // Detail and length are dropped because the body is always one fixed-size cursor id.
            return FreeCursorRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public FreeCursorRequestEnvelope decode(
                final long sequenceNumber,
                final SequenceNumberQueueEntry requestCache,
                final ForwarderClientState clientCache,
                final XDecodeBuffer buffer)
        {
            return FreeCursorRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawFreeCursorRequest translate(final RawFreeCursorRequest request, final ITranslator translator)
        {
            // Only the cursor id is remapped. Client index and sequence number are taken from the
            // translator instead of the recorded request.
            final int xid = translator.translateXID(request.cursor.xid);
            final RawCURSOR cursor = new RawCURSOR(xid);
            return new RawFreeCursorRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    cursor);
        }
    };

    /**
     * Create this request envelope from the components.
     *
     * @param clientIndex the index of the client that sent the request
     * @param sequenceNumber the current sequence number for this client
     * @param cursor
     * @return the request envelope
     */
    public static FreeCursorRequestEnvelope create(
            final int clientIndex,
            final long sequenceNumber,
            final RawCURSOR cursor)
    {
        final RawFreeCursorRequest request =
                new RawFreeCursorRequest(
                        clientIndex,
                        sequenceNumber,
                        cursor);
        return new FreeCursorRequestEnvelope(request);
    }

    /**
     * Read this request from the buffer.
     *
     * @param clientIndex the index of the client that sent the request
     * @param sequenceNumber the current sequence number for this client
     * @param buffer the raw request byte buffer
     * @return the request object
     * @throws ErrorException if there is a problem reading the request
     */
    public static FreeCursorRequestEnvelope readBody(
            final int clientIndex,
            final long sequenceNumber,
            final XByteBuffer buffer)
            throws ErrorException
    {
        // The body is a single 4-byte cursor id; nothing else is read.
        final int xid = buffer.getCARD32asInt();
        final RawCURSOR cursor = new RawCURSOR(xid);
        final RawFreeCursorRequest request =
                new RawFreeCursorRequest(
                        clientIndex,
                        sequenceNumber,
                        cursor);
        return new FreeCursorRequestEnvelope(request);
    }

    /**
     * Write this request to the buffer.
     *
     * @param request the object to write out
     * @param buffer the buffer to write to
     */
    public static void writeBody(final RawFreeCursorRequest request, final XByteBuffer buffer) {
        // This writes exactly the 4 bytes that writeBody(OutputBuffer) reserves; adding a field
        // means changing both that reservation and getSize.
        buffer.putCARD32asInt(request.cursor.xid);
    }

    /**
     * Read the request body from the compressed buffer.
     *
     * @param sequenceNumber the current sequence number for this client
     * @param requestCache the memoized values from this request
     * @param clientCache the memoized values from the previous request
     * @param buffer the buffer to read the request body from
     * @return the request object
     */
    public static FreeCursorRequestEnvelope decode(
            final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer)
    {
        // The width flag bit comes first and must be read before the id. A 1 selects 32 bits and a
        // 0 selects 29, mirroring encode. Both branches share cursorCache with encode.
        final int xid = (buffer.readLowOrderNBits(1) == 1) ?
                buffer.decodeCARD32asInt(
                        clientCache.requestCache.cursorCache,
                        32) :
                buffer.decodeCARD32asInt(
                        clientCache.requestCache.cursorCache,
                        29);
        final RawCURSOR cursor = new RawCURSOR(xid);
        // The client index comes from clientCache, since the compressed stream carries none.
        final RawFreeCursorRequest request =
                new RawFreeCursorRequest(
                        clientCache.index,
                        sequenceNumber,
                        cursor);
        return new FreeCursorRequestEnvelope(request);
    }

    /**
     * Write the body of this request to the compressed buffer.
     *
     * @param request the request object
     * @param clientCache the memoized values from the previous request
     * @param requestCache the memoized values from this request
     * @param buffer the buffer to write the request body to
     */
    public static void encode(
            final RawFreeCursorRequest request,
            final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer)
    {
        // 0xE0000000 tests the top three bits. Ids with none set fit in 29 bits and save 3 bits:
        // 0x00400001 goes short, while 0x20000000 needs 32.
        if ((request.cursor.xid & 0xE0000000) != 0) {
            // The flag bit must be written before the id so decode can choose the width before
            // reading it.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(
                    request.cursor.xid,
                    clientCache.requestCache.cursorCache,
                    32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(
                    request.cursor.xid,
                    clientCache.requestCache.cursorCache,
                    29);
        }
    }

    /**
     * Constructs the request envelope from a request object.
     *
     * @see {@link RawFreeCursorRequest} for more details
     * @param request the request
     */
    public FreeCursorRequestEnvelope(final RawFreeCursorRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // A fixed 8 bytes: the 4-byte request header plus the cursor id.
        return 8;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Only the 4-byte id is reserved here; the other 4 bytes counted by getSize are not
        // written by writeBody.
        final XByteBuffer buffer = output.need(4);
        writeBody(this.request, buffer);
    }

    @Override
    public void encode(
            final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
