/*
 * Converts the SHAPE extension's get-rectangles query, which names a window and a kind, between
 * raw request bytes, the compressed stream, an envelope object and an id-translated copy for
 * replay. The factory reports the opcodes, marks the request as having a sequence number and as
 * synchronous, and forwards to the static methods. readBody and writeBody share an 8-byte body
 * layout, and decode and encode share a shorter compressed layout with no padding. The window id
 * goes through the client's window cache, so encoder and decoder must handle it in the same order.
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
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeGetRectanglesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ShapeGetRectanglesRequestEnvelope extends XRequestEnvelope<RawShapeGetRectanglesRequest> {
    /**
     * Shared factory that ties the opcode pair to this envelope and its static codecs.
     */
    public final static IRequestFactory<RawShapeGetRectanglesRequest> factory = new IRequestFactory<RawShapeGetRectanglesRequest>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SHAPE;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return ShapeOpCode.SHAPEGetRectangles;
        }
        
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }
        
        @Override
        public boolean isSynchronous() {
            // True here and in the envelope's own isSynchronous override, so both places agree.
            return true;
        }
        
        @Override
        public ShapeGetRectanglesRequestEnvelope create(RawShapeGetRectanglesRequest request) {
            return new ShapeGetRectanglesRequestEnvelope(request);
        }
        
        @Override
        public ShapeGetRectanglesRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, XByteBuffer buffer) throws ErrorException {
            return ShapeGetRectanglesRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public ShapeGetRectanglesRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            return ShapeGetRectanglesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }
        
        @Override
        public RawShapeGetRectanglesRequest translate(final RawShapeGetRectanglesRequest request, final ITranslator xidTranslator) {
            // Only the window id is remapped; kind passes through as is.
            int translatedxid0000 = xidTranslator.translateXID(request.windowId.xid);
            RawWINDOW translatedwindowId = new RawWINDOW(translatedxid0000);
            
            // The sequence number and client index of the copy come from the translator.
            return new RawShapeGetRectanglesRequest(xidTranslator.getClientIndex(), xidTranslator.getSequenceNumber(), 
                                                    translatedwindowId, request.kind);
        }
        
    };
    
    public static ShapeGetRectanglesRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW windowId, int kind) {
        final RawShapeGetRectanglesRequest request = new RawShapeGetRectanglesRequest(clientIndex, sequenceNumber, windowId, kind);
        return new ShapeGetRectanglesRequestEnvelope(request);
    }
    
    /**
     * Body layout: window xid at offset 0, kind at 4, then three pad bytes up to 8.
     */
    public static ShapeGetRectanglesRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        final int windowIdXid = buffer.getCARD32asInt();
        RawWINDOW windowId = new RawWINDOW(windowIdXid);
        final int kind = buffer.getCARD8asInt();
        // The three pad bytes are consumed so that the buffer ends exactly at the body's end.
        buffer.skipPAD8(3);
        
        final RawShapeGetRectanglesRequest request = new RawShapeGetRectanglesRequest(clientIndex, sequenceNumber, windowId, kind);
        return new ShapeGetRectanglesRequestEnvelope(request);
    }
    
    /**
     * Mirrors readBody byte for byte, writing zero padding after kind.
     */
    public static void writeBody(final RawShapeGetRectanglesRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.windowId.xid); // windowIdXid
        buffer.putCARD8asInt(request.kind); // kind
        buffer.putPAD8(3); // unused
    }
    
    /**
     * Reads the width flag and window id before kind, the same order encode uses; padding is not
     * in the compressed form.
     */
    public static ShapeGetRectanglesRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        int windowIdXid;
        // Flag 1 selects 32-bit decoding, flag 0 selects 29-bit decoding.
        if (decodeBuffer.readLowOrderNBits(1) == 1) {
            windowIdXid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32); // windowIdXid
        } else {
            windowIdXid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29); // windowIdXid
        }
        RawWINDOW windowId = new RawWINDOW(windowIdXid);
        
        final int kind = decodeBuffer.decodeCARD8asInt(); // kind
        
        // The client index is taken from the client state and not from the stream.
        final RawShapeGetRectanglesRequest request = new RawShapeGetRectanglesRequest(clientCache.index, sequenceNumber, windowId, kind);
        return new ShapeGetRectanglesRequestEnvelope(request);
    }
    
    /**
     * The window id is coded first, so the window cache sees it before kind is written.
     */
    public static void encode(RawShapeGetRectanglesRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // one flag bit selects a full 32-bit or a 29-bit encoding of the xid
        if ((request.windowId.xid & 0xE0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(0x1, 1);
            encodeBuffer.encodeCARD32asInt(request.windowId.xid, clientCache.requestCache.windowCache, 32); // windowIdXid
        } else {
            // For example, xid 0x1FFFFFFF clears all three top bits and fits 29 bits, so it takes
            // this branch.
            encodeBuffer.writeLowOrderNBits(0x0, 1);
            encodeBuffer.encodeCARD32asInt(request.windowId.xid, clientCache.requestCache.windowCache, 29); // windowIdXid
        }
        
        // Kind goes out as a single byte with no width flag.
        encodeBuffer.encodeCARD8asInt(request.kind); // kind
        
    }
    
    public ShapeGetRectanglesRequestEnvelope(RawShapeGetRectanglesRequest request) {
        super(request);
    }
    
    @Override
    public boolean isSynchronous() {
        return true;
    }
    
    @Override
    public int getSize() {
        // 8 body bytes plus the 4-byte request header give 12.
        return 12;
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks the output for room for the 8 body bytes only.
        XByteBuffer buffer = output.need(8);
        
        ShapeGetRectanglesRequestEnvelope.writeBody(request, buffer);
    }
    
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        ShapeGetRectanglesRequestEnvelope.encode(request, clientCache, requestCache, encodeBuffer);
    }
    
}
