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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawFreeColorsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A {@link XRequestEnvelope} decorator for {@link RawFreeColorsRequest}.
 * @see {@link RawFreeColorsRequest} for more details.
 */
@SuppressWarnings("javadoc")
public final class FreeColorsRequestEnvelope extends XRequestEnvelope<RawFreeColorsRequest> {

    /**
     * A factory for creating this request envelope.
     */
    public static final IRequestFactory<RawFreeColorsRequest> factory = new IRequestFactory<RawFreeColorsRequest>() {

        // The factory binds FREE_COLORS to this envelope's read, decode and translate paths; every
        // other method here relies on that opcode.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.FREE_COLORS;
        }

        // FreeColors is a core request, so it has no minor opcode to report.
        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        // FreeColors gets no reply in the core protocol, which is why the factory marks it as not
        // synchronous.
        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public FreeColorsRequestEnvelope create(final RawFreeColorsRequest request)
        {
            return new FreeColorsRequestEnvelope(request);
        }

        // The detail byte is ignored. The length is passed on because it is the only thing that
        // fixes how many pixels follow.
        @Override
        public FreeColorsRequestEnvelope readBody(
                final int clientIndex,
                final long sequenceNumber,
                final byte detail,
                final int length,
                final XByteBuffer buffer) throws ErrorException
        {
            return FreeColorsRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public FreeColorsRequestEnvelope decode(
                final long sequenceNumber,
                final SequenceNumberQueueEntry requestCache,
                final ForwarderClientState clientCache,
                final XDecodeBuffer buffer)
        {
            return FreeColorsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawFreeColorsRequest translate(final RawFreeColorsRequest request, final ITranslator translator)
        {
            // Only the colormap id is mapped into the playback id space. The plane mask and pixels
            // pass through as recorded. Client index and sequence number come from the translator,
            // not from the recorded request.
            final int xid = translator.translateXID(request.mid.xid);
            final RawCOLORMAP mid = new RawCOLORMAP(xid);
             return new RawFreeColorsRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    mid,
                    request.planeMask,
                    request.pixels);
        }
    };

    /**
     * @param request the object to obtain the size of
     * @return the size of the request
     */
    public static int getSize(final RawFreeColorsRequest request) {
        // The 12 bytes are the 4-byte request header, the colormap id and the plane mask, and each
        // pixel adds 4. For example, 3 pixels give 12 + 12 = 24 bytes, a length of 6 units.
        int size = 12;
        size += 4 * request.pixels.length;
        return size;
    }

    /**
     * Create this request envelope from the components.
     *
     * @param clientIndex the index of the client that sent the request
     * @param sequenceNumber the current sequence number for this client
     * @param mid
     * @param planeMask
     * @param pixels
     * @return the request envelope
     */
    public static FreeColorsRequestEnvelope create(
            final int clientIndex,
            final long sequenceNumber,
            final RawCOLORMAP mid,
            final int planeMask,
            final int[] pixels)
    {
        final RawFreeColorsRequest request = new RawFreeColorsRequest(
                clientIndex,
                sequenceNumber,
                mid,
                planeMask,
                pixels);
        return new FreeColorsRequestEnvelope(request);
    }

    /**
     * Read this request from the buffer.
     *
     * @param clientIndex the index of the client that sent the request
     * @param sequenceNumber the current sequence number for this client
     * @param length the length of the request in 4-byte units
     * @param buffer the raw request byte buffer
     * @return the request object
     * @throws ErrorException if there is a problem reading the request
     */
    public static FreeColorsRequestEnvelope readBody(
            final int clientIndex,
            final long sequenceNumber,
            final int length,
            final XByteBuffer buffer)
            throws ErrorException
    {
        final int xid = buffer.getCARD32asInt();
        final RawCOLORMAP mid = new RawCOLORMAP(xid);
        final int planeMask = buffer.getCARD32asInt();
        // The length counts 4-byte units including header, colormap and mask, so pixels = length -
        // 3; a length of 6 gives 3 pixels. Math.max keeps a length below 3 from producing a
        // negative array size.
        final int[] pixels = new int[Math.max(0, length - 3)];
        buffer.getLISTofINT32(pixels);
        final RawFreeColorsRequest request = new RawFreeColorsRequest(
                clientIndex,
                sequenceNumber,
                mid,
                planeMask,
                pixels);
        return new FreeColorsRequestEnvelope(request);
    }

    /**
     * Write this request to the buffer.
     *
     * @param request the object to write out
     * @param buffer the buffer to write to
     */
    public static void writeBody(final RawFreeColorsRequest request, final XByteBuffer buffer) {
        // Field order must mirror readBody: colormap, plane mask, then pixels.
        buffer.putCARD32asInt(request.mid.xid);
        buffer.putCARD32asInt(request.planeMask);
        buffer.putLISTofINT32(request.pixels);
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
    public static FreeColorsRequestEnvelope decode(
            final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer)
    {
        // Fields must be read in exactly the order encode writes them: length, width flag bit,
        // colormap id, plane mask, pixel list. Any reordering desynchronizes the bit stream from
        // there on.
        final int length = buffer.decodeLength();
        // A flag of 1 means the id was sent in 32 bits and 0 means 29 bits. Both branches must use
        // colormapCache, as encode does, or cache state drifts between the two sides.
        final int xid = (buffer.readLowOrderNBits(1) == 1) ?
                buffer.decodeCARD32asInt(
                        clientCache.requestCache.colormapCache,
                        32) :
                buffer.decodeCARD32asInt(
                        clientCache.requestCache.colormapCache,
                        29);
        final RawCOLORMAP mid = new RawCOLORMAP(xid);
        // The key string and the arguments 0 and 4 must match encode exactly, or decoder and
        // encoder consult different caches.
        final int planeMask = buffer.decodeCARD32asInt(
                clientCache.requestCache.getIntCache(
                        "RawFreeColorsRequest.planeMask",
                        0,
                        4),
                32,
                4);
        // The pixel count comes from the decoded length, as in readBody. The widths 32 and 8 must
        // match encodeLISTofINT32.
        final int[] pixels = buffer.decodeLISTofINT32(
                Math.max(0, length - 3),
                32,
                8);
        final RawFreeColorsRequest request = new RawFreeColorsRequest(
                clientCache.index,
                sequenceNumber,
                mid,
                planeMask,
                pixels);
        return new FreeColorsRequestEnvelope(request);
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
            final RawFreeColorsRequest request,
            final ForwarderClientState clientCache,
            final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer)
    {
        // The length goes out in 4-byte units so decode can rebuild the pixel count as length - 3;
        // for example, 24 bytes become 6.
        final int length = getSize(request) >> 2;
        buffer.encodeLength(length);
        // 0xE0000000 tests the top three bits. If none is set, the id fits in 29 bits and is sent
        // shorter: 0x00400001 takes the 29-bit path, while 0x20000000 needs all 32.
        if ((request.mid.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(
                    request.mid.xid,
                    clientCache.requestCache.colormapCache,
                    32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(
                    request.mid.xid,
                    clientCache.requestCache.colormapCache,
                    29);
        }
        buffer.encodeCARD32asInt(
                request.planeMask,
                clientCache.requestCache.getIntCache("RawFreeColorsRequest.planeMask", 0, 4),
                32,
                4);
        buffer.encodeLISTofINT32(
                request.pixels,
                32,
                8);
    }

    /**
     * Constructs the request envelope from a request object.
     *
     * @see {@link RawFreeColorsRequest} for more details
     * @param request the request
     */
    public FreeColorsRequestEnvelope(final RawFreeColorsRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return getSize(this.request);
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // getSize counts 4 bytes that writeBody never writes, so only the body of 8 + 4 bytes per
        // pixel is requested.
        final int size = getSize(this.request) - 4;
        final XByteBuffer buffer = output.need(size);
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
