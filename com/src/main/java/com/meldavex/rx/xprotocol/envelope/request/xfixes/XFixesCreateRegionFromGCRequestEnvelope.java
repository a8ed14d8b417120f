/*
 * Converts the XFixes CreateRegionFromGC request, which carries a region XID and a GC XID, between
 * three forms: the plain wire form, a compressed bit-level form, and a form rebuilt for playback.
 * readBody and writeBody handle the 8-byte body as two CARD32 values, region first. decode and
 * encode handle the compressed form, where each XID is one flag bit followed by 32 or 29 bits
 * coded against a per-client cache. The factory passes these static methods to the generic request
 * code, and translate rewrites both XIDs. Each read/write pair must visit the fields in the same
 * order, because each read consumes exactly what its matching write produced.
 */
package com.meldavex.rx.xprotocol.envelope.request.xfixes;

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
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromGCRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one request; the instance methods delegate to the static methods, passing the inherited
 * request field.
 */
public final class XFixesCreateRegionFromGCRequestEnvelope extends XRequestEnvelope<RawXFixesCreateRegionFromGCRequest> {
   
    /**
     * Tells the generic dispatcher that this request has the XFIXES major code and the
     * CreateRegionFromGC minor code, carries a sequence number, and is not synchronous.
     */
    public static final IRequestFactory<RawXFixesCreateRegionFromGCRequest> factory = new IRequestFactory<RawXFixesCreateRegionFromGCRequest>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XFIXES;
        }

        @Override
        public Enum getMinorOpCode() {
            return XFixesOpCode.XFixesCreateRegionFromGC;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public XFixesCreateRegionFromGCRequestEnvelope create(RawXFixesCreateRegionFromGCRequest request) {
            return new XFixesCreateRegionFromGCRequestEnvelope(request);
        }
        
        // detail and length are ignored because the body is always two CARD32 values.
        @Override
        public XFixesCreateRegionFromGCRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                XByteBuffer buffer) throws ErrorException {
            return XFixesCreateRegionFromGCRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XFixesCreateRegionFromGCRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XFixesCreateRegionFromGCRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        
        // Builds a new raw request rather than changing the given one. Both XIDs pass through
        // translateXID, and the client index and sequence number come from the translator, not
        // from the recorded request.
        @Override
        public RawXFixesCreateRegionFromGCRequest translate(RawXFixesCreateRegionFromGCRequest request, ITranslator translator) {
            
            int xid = translator.translateXID(request.region.xid);
            RawREGION region = new RawREGION(xid);
            
            int gcXid = translator.translateXID(request.gc.xid);
            RawGCONTEXT gc = new RawGCONTEXT(gcXid);
            
            
            return new RawXFixesCreateRegionFromGCRequest(translator.getClientIndex(), translator.getSequenceNumber(), region, gc);
        }
    };

    public static XFixesCreateRegionFromGCRequestEnvelope create(int clientIndex, long sequenceNumber, RawREGION region, RawGCONTEXT gc) {
        RawXFixesCreateRegionFromGCRequest request = new RawXFixesCreateRegionFromGCRequest(clientIndex, sequenceNumber, region, gc);
        return new XFixesCreateRegionFromGCRequestEnvelope(request);
    }
    
    /**
     * Consumes exactly 8 bytes, region XID first and then GC XID, in the same order writeBody
     * writes them.
     */
    public static XFixesCreateRegionFromGCRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int xid  = buffer.getCARD32asInt(); //region XID
        RawREGION region = new RawREGION(xid);
        
        int gcXid = buffer.getCARD32asInt(); //gc XID
        RawGCONTEXT gc = new RawGCONTEXT(gcXid);
        
        RawXFixesCreateRegionFromGCRequest request = new RawXFixesCreateRegionFromGCRequest(clientIndex, sequenceNumber, region, gc);
        
        return new XFixesCreateRegionFromGCRequestEnvelope(request);

    }
    
    /**
     * Keep region before GC so the bytes match what readBody expects.
     */
    public static void writeBody(RawXFixesCreateRegionFromGCRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.region.xid);
        buffer.putCARD32asInt(request.gc.xid);
    }
    
    /**
     * Each XID is preceded by a one-bit flag written by encode, and the flag selects 32 or 29
     * value bits. Decoding uses the same caches as encode, so requests must be decoded in the
     * order they were encoded for both sides to stay in step.
     */
    public static XFixesCreateRegionFromGCRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int xid;
        if(buffer.readLowOrderNBits(1) == 1) { //full 32-bit value
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32); //region XID
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
        }
        RawREGION region = new RawREGION(xid);
        
        int gcXid;
        if(buffer.readLowOrderNBits(1) == 1) { //full 32-bit value
            gcXid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32); //gc XID
        } else {
            gcXid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
        }
        RawGCONTEXT gc = new RawGCONTEXT(gcXid);
        
        // The compressed stream carries no client index, so it is taken from the client state.
        RawXFixesCreateRegionFromGCRequest request = new RawXFixesCreateRegionFromGCRequest(clientCache.index, sequenceNumber, region, gc);
        
        return new XFixesCreateRegionFromGCRequestEnvelope(request);
    }
    
    public static void encode(RawXFixesCreateRegionFromGCRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Tests the top three bits. For example, 0x00400001 & 0xE0000000 is 0, so flag 0 is
        // written and 29 bits are enough. 0xE0400001 gives a non-zero result, so flag 1 is written
        // and the full 32 bits follow.
        if((request.region.xid & 0xE0000000) != 0) { //top 3 bits in use
            buffer.writeLowOrderNBits(1, 1); //full 32-bit value
            buffer.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 29);
        }
        

        // Same scheme for the GC XID, coded against gcCache rather than regionCache.
        if((request.gc.xid & 0xE0000000) != 0) { //top 3 bits in use
            buffer.writeLowOrderNBits(1, 1); //full 32-bit value
            buffer.encodeCARD32asInt(request.gc.xid, clientCache.requestCache.gcCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.gc.xid, clientCache.requestCache.gcCache, 29);
        }
    }

    
    public XFixesCreateRegionFromGCRequestEnvelope(RawXFixesCreateRegionFromGCRequest request) {
        super(request);
    }
    
    /**
     * 4 bytes of request header plus a 4-byte region XID and a 4-byte GC XID.
     */
    @Override
    public int getSize() {
        return 12; //4 + region + gc
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the 8 body bytes; the other 4 bytes counted by getSize are not written by
        // this method.
        XByteBuffer buffer = output.need(8);
        
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
