/*
 * Represents a WarpPointer request, which names a source and a destination window, a source
 * rectangle (sx, sy, sw, sh) and a destination offset (dx, dy). Raw wire bytes hold the fields in
 * a fixed 20-byte body. The compressed stream codes each window XID behind a width flag bit
 * against the shared window cache, then codes each 16-bit field against its own short cache,
 * looked up by name. decode must read the fields in exactly the order encode writes them. The
 * factory exposes these helpers to opcode dispatch, and translate remaps both XIDs for playback.
 */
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawWarpPointerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

// request-name=WarpPointer
// size=24, dataSize=20, extraBytes=0
public final class WarpPointerRequestEnvelope extends XRequestEnvelope<RawWarpPointerRequest> {

    /**
     * The request is matched on its major opcode alone, is not synchronous, and takes part in
     * sequence numbering.
     */
    public static final IRequestFactory<RawWarpPointerRequest> factory = new IRequestFactory<RawWarpPointerRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.WARP_POINTER;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public WarpPointerRequestEnvelope create(final RawWarpPointerRequest request) {
            return new WarpPointerRequestEnvelope(request);
        }

        // Header detail and length are not needed because the body is a fixed 20 bytes.
        @Override
        public WarpPointerRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail,
            final int length, final XByteBuffer buffer) throws ErrorException {
            return WarpPointerRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public WarpPointerRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return WarpPointerRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawWarpPointerRequest translate(final RawWarpPointerRequest request, final ITranslator translator) {

            // Both window XIDs are remapped separately through the translator. The six coordinate
            // and size fields are copied unchanged, because they are not resource IDs.
            final int translatedSrcID = translator.translateXID(request.srcID.xid);

            final RawWINDOW srcID = new RawWINDOW(translatedSrcID);

            final int translatedDstID = translator.translateXID(request.dstID.xid);

            final RawWINDOW dstID = new RawWINDOW(translatedDstID);
            return new RawWarpPointerRequest(translator.getClientIndex(), translator.getSequenceNumber(), srcID, dstID, request.sx,
                request.sy, request.sw, request.sh, request.dx, request.dy);
        }
    };

    public static WarpPointerRequestEnvelope create(final int clientIndex,
        final long sequenceNumber,
        final RawWINDOW srcID,
        final RawWINDOW dstID,
        final int sx,
        final int sy,
        final int sw,
        final int sh,
        final int dx,
        final int dy) {

        final RawWarpPointerRequest request = new RawWarpPointerRequest(clientIndex, sequenceNumber, srcID, dstID, sx, sy, sw, sh, dx, dy);
        return new WarpPointerRequestEnvelope(request);
    }

    public static WarpPointerRequestEnvelope readBody(final int clientIndex,
        final long sequenceNumber,
        final XByteBuffer buffer) throws ErrorException {

        // Wire order is: source window, destination window, sx, sy, sw, sh, dx, dy. That is 4 + 4
        // + 6 × 2 = 20 bytes, and writeBody uses the same order.
        final int srcIDXid = buffer.getCARD32asInt();
        final RawWINDOW srcID = new RawWINDOW(srcIDXid);

        final int dstIDXid = buffer.getCARD32asInt();
        final RawWINDOW dstID = new RawWINDOW(dstIDXid);

        // sx, sy, dx and dy are read as signed 16-bit values; sw and sh are read as unsigned.
        final int sx = buffer.getINT16asInt();

        final int sy = buffer.getINT16asInt();

        final int sw = buffer.getCARD16();

        final int sh = buffer.getCARD16();

        final int dx = buffer.getINT16asInt();

        final int dy = buffer.getINT16asInt();

        final RawWarpPointerRequest request = new RawWarpPointerRequest(clientIndex, sequenceNumber, srcID, dstID, sx, sy, sw, sh, dx, dy);
        return new WarpPointerRequestEnvelope(request);
    }

    public static void writeBody(final RawWarpPointerRequest request, final XByteBuffer buffer) {

        // Writes the same 20-byte layout that readBody expects, with the signed and unsigned
        // 16-bit fields matched field by field.
        buffer.putCARD32asInt(request.srcID.xid);

        buffer.putCARD32asInt(request.dstID.xid);

        buffer.putINT16asInt(request.sx);

        buffer.putINT16asInt(request.sy);

        buffer.putCARD16(request.sw);

        buffer.putCARD16(request.sh);

        buffer.putINT16asInt(request.dx);

        buffer.putINT16asInt(request.dy);
    }

    public static WarpPointerRequestEnvelope decode(final long sequenceNumber,
        final SequenceNumberQueueEntry requestCache,
        final ForwarderClientState clientCache,
        final XDecodeBuffer buffer) {

        int srcIDXid;
        {
            // Each window XID has its own flag bit, read just before its value: 1 means it was
            // coded in 32 bits and 0 means 29 bits. Both XIDs share windowCache, so the source
            // must be decoded before the destination.
            final int encodeInfo = buffer.readLowOrderNBits(1);
            if (encodeInfo == 1) {
                srcIDXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
            }
            else {
                srcIDXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
            }
        }
        final RawWINDOW srcID = new RawWINDOW(srcIDXid);

        int dstIDXid;
        {
            final int encodeInfo = buffer.readLowOrderNBits(1);
            if (encodeInfo == 1) {
                dstIDXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
            }
            else {
                dstIDXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
            }
        }
        final RawWINDOW dstID = new RawWINDOW(dstIDXid);

        // Each 16-bit field gets its own short cache from clientCache.requestCache, keyed by a
        // string. The key strings and arguments here must match encode exactly, or decode would
        // consult a different cache than the one the encoder used.
        final int sx =
            buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawWarpPointerRequest.sx", 8),
                16);

        final int sy =
            buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawWarpPointerRequest.sy", 8),
                16);

        final int sw =
            buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawWarpPointerRequest.sw", 8),
                16);

        final int sh =
            buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawWarpPointerRequest.sh", 8),
                16);

        final int dx =
            buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawWarpPointerRequest.dx", 8),
                16);

        final int dy =
            buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawWarpPointerRequest.dy", 8),
                16);

        // The client index comes from clientCache; requestCache is not used while decoding.
        final RawWarpPointerRequest request =
            new RawWarpPointerRequest(clientCache.index, sequenceNumber, srcID, dstID, sx, sy, sw, sh, dx, dy);
        return new WarpPointerRequestEnvelope(request);
    }

    public static void encode(final RawWarpPointerRequest request,
        final ForwarderClientState clientCache,
        final SequenceNumberQueueEntry requestCache,
        final XEncodeBuffer buffer) {

        int encodeInfo = 0;
        // If any of bits 29 to 31 is set, the full 32 bits are coded; otherwise 29 bits suffice.
        // For example, srcID 0x00600002 uses 29 bits, while 0x40000000 uses 32. The flag bit
        // always comes before the value.
        if ((request.srcID.xid & 0xE0000000) != 0) {
            encodeInfo = 1;
            buffer.writeLowOrderNBits(encodeInfo, 1);
            buffer.encodeCARD32asInt(request.srcID.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            encodeInfo = 0;
            buffer.writeLowOrderNBits(encodeInfo, 1);
            buffer.encodeCARD32asInt(request.srcID.xid, clientCache.requestCache.windowCache, 29);
        }

        // The destination XID gets its own flag and width choice, independent of the source. It
        // goes into the same windowCache right after the source, matching decode's order.
        if ((request.dstID.xid & 0xE0000000) != 0) {
            encodeInfo = 1;
            buffer.writeLowOrderNBits(encodeInfo, 1);
            buffer.encodeCARD32asInt(request.dstID.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            encodeInfo = 0;
            buffer.writeLowOrderNBits(encodeInfo, 1);
            buffer.encodeCARD32asInt(request.dstID.xid, clientCache.requestCache.windowCache, 29);
        }
        // The six 16-bit fields follow in wire order, each through the per-field cache that decode
        // looks up with the same key.
        buffer.encodeINT16asInt(request.sx, clientCache.requestCache.getShortCache("RawWarpPointerRequest.sx",
            8), 16);

        buffer.encodeINT16asInt(request.sy, clientCache.requestCache.getShortCache("RawWarpPointerRequest.sy",
            8), 16);

        buffer.encodeCARD16(request.sw, clientCache.requestCache.getShortCache("RawWarpPointerRequest.sw",
            8), 16);

        buffer.encodeCARD16(request.sh, clientCache.requestCache.getShortCache("RawWarpPointerRequest.sh",
            8), 16);

        buffer.encodeINT16asInt(request.dx, clientCache.requestCache.getShortCache("RawWarpPointerRequest.dx",
            8), 16);

        buffer.encodeINT16asInt(request.dy, clientCache.requestCache.getShortCache("RawWarpPointerRequest.dy",
            8), 16);
    }

    public WarpPointerRequestEnvelope(final RawWarpPointerRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // Twenty-four bytes in total: the four-byte header plus the 20-byte body.
        return 24;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> outputBuffer) {
        // Reserves exactly the 20 body bytes that writeBody fills.
        final XByteBuffer buffer = outputBuffer.need(20);

        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
