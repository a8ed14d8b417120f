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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawFreePixmapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A {@link XRequestEnvelope} decorator for {@link RawFreePixmapRequest}.
 * @see {@link RawFreePixmapRequest} for more details.
 */
@SuppressWarnings("javadoc")
public final class FreePixmapRequestEnvelope extends XRequestEnvelope<RawFreePixmapRequest>  {

    /**
     * A factory for creating this request envelope.
     */
    public static final IRequestFactory<RawFreePixmapRequest> factory = new IRequestFactory<RawFreePixmapRequest>() {

        // The factory binds FREE_PIXMAP to this envelope; the opcode and body layout below must
        // agree.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.FREE_PIXMAP;
        }

        // FreePixmap is a core request with no minor opcode.
        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        // FreePixmap has no reply in the core protocol, so it is reported as not synchronous.
        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public FreePixmapRequestEnvelope create(final RawFreePixmapRequest data) {
            return new FreePixmapRequestEnvelope(data);
        }

        @Override
        public FreePixmapRequestEnvelope readBody(final int clientIndex,
                final long sequenceNumber,
                final byte detail,
                final int length,
                final XByteBuffer buffer)
            throws ErrorException {
            // Detail and length are ignored because the body is always one fixed-size pixmap id.
            return FreePixmapRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public FreePixmapRequestEnvelope decode(
                final long sequenceNumber,
                final SequenceNumberQueueEntry requestCache,
                final ForwarderClientState clientCache,
                final XDecodeBuffer buffer) {
            return FreePixmapRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawFreePixmapRequest translate(final RawFreePixmapRequest request, final ITranslator translator)
        {
            // Only the pixmap id is remapped. Client index and sequence number come from the
            // translator, not from the recorded request.
            final int xid = translator.translateXID(request.pid.xid);
            final RawPIXMAP pid = new RawPIXMAP(xid);
            return new RawFreePixmapRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    pid);
        }
    };

    /**
     * Creates a request using the given values.
     *
     * @param clientIndex the index of the client that sent the request
     * @param sequenceNumber the current sequence number for this client
     * @param pid
     * @return the new request
     */
    public static FreePixmapRequestEnvelope create(
            final int clientIndex,
            final long sequenceNumber,
            final RawPIXMAP pid)
    {
        final RawFreePixmapRequest request =
                new RawFreePixmapRequest(
                        clientIndex,
                        sequenceNumber,
                        pid);
        return new FreePixmapRequestEnvelope(request);
    }

    /**
     * Read the body of the request from the buffer.
     *
     * @param clientIndex the index of the client that sent the request
     * @param sequenceNumber the current sequence number for this client
     * @param buffer the raw request byte buffer
     * @return the request object
     * @throws ErrorException if there is a problem reading the request
     */
    public static FreePixmapRequestEnvelope readBody(
            final int clientIndex,
            final long sequenceNumber,
            final XByteBuffer buffer)
            throws ErrorException
    {
        final int xid = buffer.getCARD32asInt();
        final RawPIXMAP pid = new RawPIXMAP(xid);
        final RawFreePixmapRequest request =
                new RawFreePixmapRequest(
                        clientIndex,
                        sequenceNumber,
                        pid);
        return new FreePixmapRequestEnvelope(request);
    }

    /**
     * Writes this object to the buffer.
     *
     * @param data the object to write
     * @param buffer the buffer to write to
     */
    public static void writeBody(final RawFreePixmapRequest data, final XByteBuffer buffer) {
        // This writes exactly the 4 bytes that writeBody(OutputBuffer) reserves; getSize and that
        // reservation must change with any added field.
        buffer.putCARD32asInt(data.pid.xid);
    }

    /**
     * Decode the request body from the input compressed buffer.
     *
     * @param sequenceNumber the current sequence number for this client
     * @param requestCache the memoized values from this request
     * @param clientCache the memoized values from the previous request
     * @param buffer the compressed input buffer to read the request from
     * @return the decoded request
     */
    public static FreePixmapRequestEnvelope decode(
            final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer)
    {
        // Pixmap ids go through drawableCache rather than a cache of their own. Encode uses the
        // same cache, and both must keep doing so or their cache states diverge. The flag bit read
        // first selects 32 bits (1) or 29 bits (0).
        final int xid = (buffer.readLowOrderNBits(1) == 1) ?
                            buffer.decodeCARD32asInt(
                                    clientCache.requestCache.drawableCache,
                                    32) :
                            buffer.decodeCARD32asInt(
                                    clientCache.requestCache.drawableCache,
                                    29);

        final RawPIXMAP pid = new RawPIXMAP(xid);
        // The client index comes from clientCache since the compressed stream carries none.
        final RawFreePixmapRequest request =
                new RawFreePixmapRequest(
                        clientCache.index,
                        sequenceNumber,
                        pid);
        return new FreePixmapRequestEnvelope(request);
    }

    /**
     * Encode this object into the output compressed buffer.
     *
     * @param data the object to encode
     * @param clientCache the memoized values for the last request from this client
     * @param requestCache the memoized values from this request
     * @param buffer the compressed buffer to write to
     */
    public static void encode(
            final RawFreePixmapRequest data,
            final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer)
    {
        // 0xE0000000 tests the top three bits. Ids with none set fit in 29 bits: 0x00400001 takes
        // the short path, while 0x20000000 needs all 32.
        if ((data.pid.xid & 0xE0000000) != 0) {
            // The flag must be written before the id so decode can pick the width; the cache must
            // stay drawableCache to match decode.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(
                    data.pid.xid,
                    clientCache.requestCache.drawableCache,
                    32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(
                    data.pid.xid,
                    clientCache.requestCache.drawableCache,
                    29);
        }
    }

    /**
     * Create the envelope from a raw request data object.
     *
     * @see {@link RawFreePixmapRequest} for more details
     * @param data the data to wrap
     */
    public FreePixmapRequestEnvelope(final RawFreePixmapRequest data) {
        super(data);
    }

    @Override
    public int getSize() {
        // A fixed 8 bytes: the 4-byte request header plus the pixmap id.
        return 8;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Only the 4-byte id is reserved; the other 4 bytes counted by getSize are not written by
        // writeBody.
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
