/*
 * Converts the SHAPE extension's combine request between four forms: raw request bytes, the
 * compressed bit stream, an envelope object, and a copy whose window ids are remapped for replay.
 * The shared factory supplies the opcodes and flags and routes each job to a static method.
 * readBody and writeBody walk the same 16-byte body, and decode and encode walk the same field
 * order in the compressed stream. Both window ids go through the client's shared window cache, so
 * the destination must always be coded before the source on both sides.
 */
package com.meldavex.rx.xprotocol.envelope.request.shape;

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
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeCombineRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one RawShapeCombineRequest; the instance methods hand the wrapped request to the static
 * codecs below.
 */
public final class ShapeCombineRequestEnvelope extends XRequestEnvelope<RawShapeCombineRequest> {
    /**
     * One shared factory holds the request's opcode pair and flags, and forwards parsing, decoding
     * and id translation to this class.
     */
    public final static IRequestFactory<RawShapeCombineRequest> factory = new IRequestFactory<RawShapeCombineRequest>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SHAPE;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return ShapeOpCode.SHAPECombine;
        }
        
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }
        
        @Override
        public boolean isSynchronous() {
            // Unlike the rectangles and input-selected queries in this package, combine is flagged
            // as not synchronous.
            return false;
        }
        
        @Override
        public ShapeCombineRequestEnvelope create(RawShapeCombineRequest request) {
            return new ShapeCombineRequestEnvelope(request);
        }
        
        @Override
        public ShapeCombineRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, XByteBuffer buffer) throws ErrorException {
            // The body has a fixed layout, so the static reader needs only the client index,
            // sequence number and buffer.
            return ShapeCombineRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public ShapeCombineRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            return ShapeCombineRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }
        
        @Override
        public RawShapeCombineRequest translate(final RawShapeCombineRequest request, final ITranslator xidTranslator) {
            // Only the two window ids are remapped; op, both kinds and both offsets are copied
            // unchanged.
            int translatedxid0000 = xidTranslator.translateXID(request.dstWindowId.xid);
            RawWINDOW translateddstWindowId = new RawWINDOW(translatedxid0000);
            int translatedxid0001 = xidTranslator.translateXID(request.srcWindowId.xid);
            RawWINDOW translatedsrcWindowId = new RawWINDOW(translatedxid0001);
            
            // The rebuilt request takes its client index and sequence number from the translator,
            // not from the source request.
            return new RawShapeCombineRequest(xidTranslator.getClientIndex(), xidTranslator.getSequenceNumber(), 
                                              request.op, request.dstKind, request.srcKind, translateddstWindowId, request.xoffset, request.yoffset, translatedsrcWindowId);
        }
        
    };
    
    public static ShapeCombineRequestEnvelope create(int clientIndex, long sequenceNumber, int op, int dstKind, int srcKind, RawWINDOW dstWindowId, int xoffset, int yoffset, RawWINDOW srcWindowId) {
        final RawShapeCombineRequest request = new RawShapeCombineRequest(clientIndex, sequenceNumber, op, dstKind, srcKind, dstWindowId, xoffset, yoffset, srcWindowId);
        return new ShapeCombineRequestEnvelope(request);
    }
    
    /**
     * Body offsets: op 0, dstKind 1, srcKind 2, pad 3, destination window 4, x offset 8, y offset
     * 10, source window 12, ending at 16.
     */
    public static ShapeCombineRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        final int op = buffer.getCARD8asInt();
        final int dstKind = buffer.getCARD8asInt();
        final int srcKind = buffer.getCARD8asInt();
        // Skipping the pad byte keeps the destination xid at body offset 4.
        buffer.skipPAD8(1);
        
        final int dstWindowIdXid = buffer.getCARD32asInt();
        RawWINDOW dstWindowId = new RawWINDOW(dstWindowIdXid);
        
        // The offsets are read as signed 16-bit values, so a stored -5 comes back as -5, not
        // 65531.
        final int xoffset = buffer.getINT16asInt();
        final int yoffset = buffer.getINT16asInt();
        
        final int srcWindowIdXid = buffer.getCARD32asInt();
        RawWINDOW srcWindowId = new RawWINDOW(srcWindowIdXid);
        
        final RawShapeCombineRequest request = new RawShapeCombineRequest(clientIndex, sequenceNumber, op, dstKind, srcKind, dstWindowId, xoffset, yoffset, srcWindowId);
        return new ShapeCombineRequestEnvelope(request);
    }
    
    /**
     * Writes fields in the same order and widths that readBody reads, 16 bytes including the zero
     * pad.
     */
    public static void writeBody(final RawShapeCombineRequest request, XByteBuffer buffer) {
        buffer.putCARD8asInt(request.op); // op
        buffer.putCARD8asInt(request.dstKind); // dstKind
        buffer.putCARD8asInt(request.srcKind); // srcKind
        buffer.putPAD8(1); // unused
        
        buffer.putCARD32asInt(request.dstWindowId.xid); // dstWindowIdXid
        
        buffer.putINT16asInt(request.xoffset); // xoffset
        buffer.putINT16asInt(request.yoffset); // yoffset
        
        buffer.putCARD32asInt(request.srcWindowId.xid); // srcWindowIdXid
    }
    
    /**
     * Must read exactly what encode writes and in the same order; the pad byte is never carried in
     * the compressed stream.
     */
    public static ShapeCombineRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        final int op = decodeBuffer.decodeCARD8asInt(); // op
        final int dstKind = decodeBuffer.decodeCARD8asInt(); // dstKind
        final int srcKind = decodeBuffer.decodeCARD8asInt(); // srcKind
        
        int dstWindowIdXid;
        // A 1 means the xid was coded at full 32-bit width; a 0 means 29 bits were enough.
        if (decodeBuffer.readLowOrderNBits(1) == 1) {
            dstWindowIdXid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32); // dstWindowIdXid
        } else {
            dstWindowIdXid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29); // dstWindowIdXid
        }
        RawWINDOW dstWindowId = new RawWINDOW(dstWindowIdXid);
        
        final int xoffset = decodeBuffer.decodeINT16asInt(); // xoffset
        final int yoffset = decodeBuffer.decodeINT16asInt(); // yoffset
        
        int srcWindowIdXid;
        if (decodeBuffer.readLowOrderNBits(1) == 1) {
            srcWindowIdXid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32); // srcWindowIdXid
        } else {
            srcWindowIdXid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29); // srcWindowIdXid
        }
        RawWINDOW srcWindowId = new RawWINDOW(srcWindowIdXid);
        
        // The client index comes from the client state, so the decoded request belongs to the
        // client whose cache decoded it.
        final RawShapeCombineRequest request = new RawShapeCombineRequest(clientCache.index, sequenceNumber, op, dstKind, srcKind, dstWindowId, xoffset, yoffset, srcWindowId);
        return new ShapeCombineRequestEnvelope(request);
    }
    
    /**
     * Uses the same window cache for both ids, so swapping the destination and source order here
     * would break decode.
     */
    public static void encode(RawShapeCombineRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        encodeBuffer.encodeCARD8asInt(request.op); // op
        encodeBuffer.encodeCARD8asInt(request.dstKind); // dstKind
        encodeBuffer.encodeCARD8asInt(request.srcKind); // srcKind
        
        // one flag bit selects a full 32-bit or a 29-bit encoding of the xid
        if ((request.dstWindowId.xid & 0xE0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(0x1, 1);
            encodeBuffer.encodeCARD32asInt(request.dstWindowId.xid, clientCache.requestCache.windowCache, 32); // dstWindowIdXid
        } else {
            // The mask tests the top three bits. For example, 0x00A00004 has none set and is coded
            // in 29 bits after a 0 flag, while 0x20000000 sets bit 29 and needs the 1 flag and 32
            // bits.
            encodeBuffer.writeLowOrderNBits(0x0, 1);
            encodeBuffer.encodeCARD32asInt(request.dstWindowId.xid, clientCache.requestCache.windowCache, 29); // dstWindowIdXid
        }
        
        encodeBuffer.encodeINT16asInt(request.xoffset); // xoffset
        encodeBuffer.encodeINT16asInt(request.yoffset); // yoffset
        
        // The source xid gets the same width test and flag as the destination.
        if ((request.srcWindowId.xid & 0xE0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(0x1, 1);
            encodeBuffer.encodeCARD32asInt(request.srcWindowId.xid, clientCache.requestCache.windowCache, 32); // srcWindowIdXid
        } else {
            encodeBuffer.writeLowOrderNBits(0x0, 1);
            encodeBuffer.encodeCARD32asInt(request.srcWindowId.xid, clientCache.requestCache.windowCache, 29); // srcWindowIdXid
        }
        
    }
    
    public ShapeCombineRequestEnvelope(RawShapeCombineRequest request) {
        super(request);
    }
    
    @Override
    public int getSize() {
        // The 16 body bytes plus the 4-byte X request header give 20.
        return 20;
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves room for the body only; the header is outside this method.
        XByteBuffer buffer = output.need(16);
        
        ShapeCombineRequestEnvelope.writeBody(request, buffer);
    }
    
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        ShapeCombineRequestEnvelope.encode(request, clientCache, requestCache, encodeBuffer);
    }
    
}
