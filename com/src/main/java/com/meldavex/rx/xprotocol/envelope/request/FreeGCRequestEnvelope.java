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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawFreeGCRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A {@link XRequestEnvelope} decorator for {@link RawFreeGCRequest}.
 * @see {@link RawFreeGCRequest} for more details.
 */
@SuppressWarnings("javadoc")
public final class FreeGCRequestEnvelope extends XRequestEnvelope<RawFreeGCRequest> {

    /**
     * A factory for creating this request envelope.
     */
    public static final IRequestFactory<RawFreeGCRequest> factory = new IRequestFactory<RawFreeGCRequest>() {

        // The factory binds FREE_GC to this envelope; the opcode and body layout below must agree.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.FREE_GC;
        }

        // FreeGC is a core request, so there is no minor opcode.
        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        // FreeGC gets no reply in the core protocol, so it is reported as not synchronous.
        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public FreeGCRequestEnvelope create(final RawFreeGCRequest event)
        {
            return new FreeGCRequestEnvelope(event);
        }

        @Override
        public FreeGCRequestEnvelope readBody(
                final int clientIndex,
                final long sequenceNumber,
                final byte detail,
                final int length,
                final XByteBuffer buffer) throws ErrorException
        {
            // Detail and length are unused because the body is always one fixed-size GC id.
            return FreeGCRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public FreeGCRequestEnvelope decode(
                final long sequenceNumber,
                final SequenceNumberQueueEntry requestCache,
                final ForwarderClientState clientCache,
                final XDecodeBuffer buffer)
        {
            return FreeGCRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawFreeGCRequest translate(final RawFreeGCRequest request, final ITranslator translator)
        {
            // Only the GC id is mapped into the playback id space. Client index and sequence
            // number come from the translator, not the recorded request.
            final int xid = translator.translateXID(request.gcid.xid);
            final RawGCONTEXT gcid = new RawGCONTEXT(xid);
            return new RawFreeGCRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    gcid);
        }
    };

    /**
     * Create this request envelope from the components.
     *
     * @param clientIndex the index of the client that sent the request
     * @param sequenceNumber the sequence number of the request
     * @param gcid
     * @return the request envelope
     */
    public static FreeGCRequestEnvelope create(
            final int clientIndex,
            final long sequenceNumber,
            final RawGCONTEXT gcid)
    {
        final RawFreeGCRequest request =
                new RawFreeGCRequest(
                        clientIndex,
                        sequenceNumber,
                        gcid);
        return new FreeGCRequestEnvelope(request);
    }

    /**
     * Read this request from the buffer.
     *
     * @param clientIndex the index of the client that sent the request
     * @param sequenceNumber the sequence number of the request
     * @param buffer the raw request byte buffer
     * @return the request object
     * @throws ErrorException if there is a problem reading the request
     */
    public static FreeGCRequestEnvelope readBody(
            final int clientIndex,
            final long sequenceNumber,
            final XByteBuffer buffer)
            throws ErrorException
    {
        final int xid = buffer.getCARD32asInt();
        final RawGCONTEXT gcid = new RawGCONTEXT(xid);
        final RawFreeGCRequest request =
                new RawFreeGCRequest(
                        clientIndex,
                        sequenceNumber,
                        gcid);
        return new FreeGCRequestEnvelope(request);
    }

    /**
     * Write this request to the buffer.
     *
     * @param request the object to write out
     * @param buffer the buffer to write to
     */
    public static void writeBody(final RawFreeGCRequest request, final XByteBuffer buffer) {
        // This writes exactly the 4 bytes reserved by writeBody(OutputBuffer); a new field would
        // need changes there and in getSize.
        buffer.putCARD32asInt(request.gcid.xid);
    }

    /**
     * Read the request body from the compressed buffer.
     *
     * @param sequenceNumber the sequence number of the request
     * @param requestCache the memoized values from this request
     * @param clientCache the memoized values from the previous request
     * @param buffer the buffer to read the request body from
     * @return the request object
     */
    public static FreeGCRequestEnvelope decode(
            final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer)
    {
        // The width flag bit is read before the id. A 1 means 32 bits and a 0 means 29, as encode
        // chose. gcCache must be the same cache encode uses.
        final int xid = (buffer.readLowOrderNBits(1) == 1) ?
                buffer.decodeCARD32asInt(
                        clientCache.requestCache.gcCache,
                        32) :
                buffer.decodeCARD32asInt(
                        clientCache.requestCache.gcCache,
                        29);
        final RawGCONTEXT gcid = new RawGCONTEXT(xid);
        // The client index is taken from clientCache because the compressed stream does not carry
        // it.
        final RawFreeGCRequest request =
                new RawFreeGCRequest(
                        clientCache.index,
                        sequenceNumber,
                        gcid);
        return new FreeGCRequestEnvelope(request);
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
            final RawFreeGCRequest request,
            final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer)
    {
        // 0xE0000000 tests the top three bits. With none set, the id fits in 29 bits: 0x00400001
        // is sent short, while 0x20000000 needs 32.
        if ((request.gcid.xid & 0xE0000000) != 0) {
            // The flag must precede the id so decode knows which width to read.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(
                    request.gcid.xid,
                    clientCache.requestCache.gcCache,
                    32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(
                    request.gcid.xid,
                    clientCache.requestCache.gcCache,
                    29);
        }
    }

    /**
     * Constructs the request envelope from a request object.
     *
     * @see {@link RawFreeGCRequest} for more details
     * @param request the request
     */
    public FreeGCRequestEnvelope(final RawFreeGCRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // A fixed 8 bytes: the 4-byte request header plus the GC id.
        return 8;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Only the 4-byte id is reserved; the remaining 4 bytes in getSize are not written here.
        final XByteBuffer buffer = output.need(4);
        writeBody(this.request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

}
