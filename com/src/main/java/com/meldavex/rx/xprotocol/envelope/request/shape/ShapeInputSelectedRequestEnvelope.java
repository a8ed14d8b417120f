/*
 * Converts the SHAPE extension's input-selected query, whose only field is a window id, between
 * raw request bytes, the compressed stream, an envelope object and an id-translated copy for
 * replay. The factory supplies the opcode pair and marks the request as sequenced and synchronous,
 * then forwards to the static methods here. The raw body is a single 32-bit xid. The compressed
 * form is a width flag plus that xid coded through the client's window cache.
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
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeInputSelectedRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ShapeInputSelectedRequestEnvelope extends XRequestEnvelope<RawShapeInputSelectedRequest> {
    /**
     * Shared factory instance linking the input-selected opcode to this envelope's codecs.
     */
    public final static IRequestFactory<RawShapeInputSelectedRequest> factory = new IRequestFactory<RawShapeInputSelectedRequest>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SHAPE;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return ShapeOpCode.SHAPEInputSelected;
        }
        
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }
        
        @Override
        public boolean isSynchronous() {
            // Matches the envelope's own isSynchronous override below.
            return true;
        }
        
        @Override
        public ShapeInputSelectedRequestEnvelope create(RawShapeInputSelectedRequest request) {
            return new ShapeInputSelectedRequestEnvelope(request);
        }
        
        @Override
        public ShapeInputSelectedRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, XByteBuffer buffer) throws ErrorException {
            // The body is always one 4-byte xid, so detail and length are not passed on.
            return ShapeInputSelectedRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public ShapeInputSelectedRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            return ShapeInputSelectedRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }
        
        @Override
        public RawShapeInputSelectedRequest translate(final RawShapeInputSelectedRequest request, final ITranslator xidTranslator) {
            // The window id is the only field to remap.
            int translatedxid0000 = xidTranslator.translateXID(request.windowId.xid);
            RawWINDOW translatedwindowId = new RawWINDOW(translatedxid0000);
            
            // Builds a new request stamped with the translator's client index and sequence number.
            return new RawShapeInputSelectedRequest(xidTranslator.getClientIndex(), xidTranslator.getSequenceNumber(), 
                                                    translatedwindowId);
        }
        
    };
    
    /**
     * Builds an envelope directly from field values without reading any buffer.
     */
    public static ShapeInputSelectedRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW windowId) {
        final RawShapeInputSelectedRequest request = new RawShapeInputSelectedRequest(clientIndex, sequenceNumber, windowId);
        return new ShapeInputSelectedRequestEnvelope(request);
    }
    
    /**
     * Reads the 4-byte window xid that makes up the entire body.
     */
    public static ShapeInputSelectedRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        final int windowIdXid = buffer.getCARD32asInt();
        RawWINDOW windowId = new RawWINDOW(windowIdXid);
        
        final RawShapeInputSelectedRequest request = new RawShapeInputSelectedRequest(clientIndex, sequenceNumber, windowId);
        return new ShapeInputSelectedRequestEnvelope(request);
    }
    
    /**
     * Writes the same 4 bytes that readBody consumes.
     */
    public static void writeBody(final RawShapeInputSelectedRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.windowId.xid); // windowIdXid
    }
    
    /**
     * Reads the flag bit first, then the xid at the width the flag picks, matching encode.
     */
    public static ShapeInputSelectedRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        int windowIdXid;
        // A 1 flag means the encoder saw a bit among the top three and used full width.
        if (decodeBuffer.readLowOrderNBits(1) == 1) {
            windowIdXid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32); // windowIdXid
        } else {
            windowIdXid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29); // windowIdXid
        }
        RawWINDOW windowId = new RawWINDOW(windowIdXid);
        
        // Uses the client state's index for the decoded request.
        final RawShapeInputSelectedRequest request = new RawShapeInputSelectedRequest(clientCache.index, sequenceNumber, windowId);
        return new ShapeInputSelectedRequestEnvelope(request);
    }
    
    /**
     * The 29-bit path saves three bits per xid whenever the top three bits are clear.
     */
    public static void encode(RawShapeInputSelectedRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // one flag bit selects a full 32-bit or a 29-bit encoding of the xid
        if ((request.windowId.xid & 0xE0000000) != 0) {
            // For example, 0xE0000001 has all three top bits set, so it takes the 1 flag and full
            // 32 bits.
            encodeBuffer.writeLowOrderNBits(0x1, 1);
            encodeBuffer.encodeCARD32asInt(request.windowId.xid, clientCache.requestCache.windowCache, 32); // windowIdXid
        } else {
            encodeBuffer.writeLowOrderNBits(0x0, 1);
            encodeBuffer.encodeCARD32asInt(request.windowId.xid, clientCache.requestCache.windowCache, 29); // windowIdXid
        }
        
    }
    
    public ShapeInputSelectedRequestEnvelope(RawShapeInputSelectedRequest request) {
        super(request);
    }
    
    @Override
    public boolean isSynchronous() {
        return true;
    }
    
    @Override
    public int getSize() {
        // The 4-byte xid body plus the 4-byte request header give 8.
        return 8;
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves room for the 4-byte body, and the static writeBody then fills it.
        XByteBuffer buffer = output.need(4);
        
        ShapeInputSelectedRequestEnvelope.writeBody(request, buffer);
    }
    
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // Passes this envelope's wrapped request to the static encoder.
        ShapeInputSelectedRequestEnvelope.encode(request, clientCache, requestCache, encodeBuffer);
    }
    
}
