/*
 * Converts the XFixes CreateRegionFromWindow request, which carries a region XID, a window XID,
 * and a kind byte, between the plain wire form, a compressed bit-level form, and a form rebuilt
 * for playback. On the wire the body is two CARD32 values, one CARD8 kind, and 3 padding bytes, 12
 * bytes in all. In compressed form each XID is a one-bit width flag followed by 32 or 29 bits
 * coded against its own per-client cache, and the kind is coded as a WindowRegionType enum value.
 * The factory passes these static methods to the generic request code, and readBody/writeBody and
 * decode/encode must agree on field order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.WindowRegionType;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one request; the instance methods delegate to the static methods, passing the inherited
 * request field.
 */
public final class XFixesCreateRegionFromWindowRequestEnvelope extends XRequestEnvelope<RawXFixesCreateRegionFromWindowRequest> {
   
    /**
     * Tells the generic dispatcher that this request has the XFIXES major code and the
     * CreateRegionFromWindow minor code, carries a sequence number, and is not synchronous.
     */
    public static final IRequestFactory<RawXFixesCreateRegionFromWindowRequest> factory = new IRequestFactory<RawXFixesCreateRegionFromWindowRequest>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XFIXES;
        }

        @Override
        public Enum getMinorOpCode() {
            return XFixesOpCode.XFixesCreateRegionFromWindow;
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
        public XFixesCreateRegionFromWindowRequestEnvelope create(RawXFixesCreateRegionFromWindowRequest request) {
            return new XFixesCreateRegionFromWindowRequestEnvelope(request);
        }
        
        // detail and length are ignored; the body layout is fixed at 12 bytes.
        @Override
        public XFixesCreateRegionFromWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                XByteBuffer buffer) throws ErrorException {
            return XFixesCreateRegionFromWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XFixesCreateRegionFromWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XFixesCreateRegionFromWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        
        // Maps the region and window XIDs through the translator, but copies kind unchanged
        // because it is not an XID. The client index and sequence number come from the translator.
        @Override
        public RawXFixesCreateRegionFromWindowRequest translate(RawXFixesCreateRegionFromWindowRequest request, ITranslator translator) {
            
            int xid = translator.translateXID(request.region.xid);
            RawREGION region = new RawREGION(xid);
            
            int windowXid = translator.translateXID(request.window.xid);
            RawWINDOW window = new RawWINDOW(windowXid);
            
            return new RawXFixesCreateRegionFromWindowRequest(translator.getClientIndex(), translator.getSequenceNumber(), region, window, request.kind);
        }
    };

    public static XFixesCreateRegionFromWindowRequestEnvelope create(int clientIndex, long sequenceNumber, RawREGION region, RawWINDOW window, int kind) {
        RawXFixesCreateRegionFromWindowRequest request = new RawXFixesCreateRegionFromWindowRequest(clientIndex, sequenceNumber, region, window, kind);
        return new XFixesCreateRegionFromWindowRequestEnvelope(request);
    }
    
    /**
     * Reads 4 + 4 + 1 bytes of fields and then skips 3 padding bytes, consuming exactly 12 bytes.
     */
    public static XFixesCreateRegionFromWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int xid  = buffer.getCARD32asInt(); //region XID
        RawREGION region = new RawREGION(xid);
        
        int windowXid = buffer.getCARD32asInt(); //window XID
        RawWINDOW window = new RawWINDOW(windowXid);
        
        int kind = buffer.getCARD8asInt(); //kind
        
        // Skipping the padding leaves the buffer at the end of the body, as the 12-byte layout
        // requires.
        buffer.skipPAD8(3); //3-bytes of padding
        
        RawXFixesCreateRegionFromWindowRequest request = new RawXFixesCreateRegionFromWindowRequest(clientIndex, sequenceNumber, region, window, kind);
        
        return new XFixesCreateRegionFromWindowRequestEnvelope(request);
    }
    
    /**
     * Field order and padding must match readBody; leaving out the 3 padding bytes would make the
     * body 9 bytes instead of 12.
     */
    public static void writeBody(RawXFixesCreateRegionFromWindowRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.region.xid);
        
        buffer.putCARD32asInt(request.window.xid);
        
        buffer.putCARD8asInt(request.kind); //kind
        
        buffer.putPAD8(3); //3-bytes of padding
    }
    
    /**
     * Reads region, window, and kind in the same order encode writes them. Each XID is preceded by
     * a flag bit that selects 32 or 29 bits.
     */
    public static XFixesCreateRegionFromWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int xid;
        if(buffer.readLowOrderNBits(1) == 1) { //full 32-bit value
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32); //region XID
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
        }
        RawREGION region = new RawREGION(xid);
        
        int windowXid;
        // The window XID uses windowCache, the same cache encode uses for it, so the two sides'
        // cache states must advance together.
        if(buffer.readLowOrderNBits(1) == 1) { //full 32-bit value
            windowXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32); //window XID
        } else {
            windowXid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        
        RawWINDOW window = new RawWINDOW(windowXid);
        
        // The padding is not present in the compressed form; only the enum value for kind is read.
        int kind = buffer.decodeENUMasInt(WindowRegionType.class);
        
        // The client index comes from the client state, because the compressed stream does not
        // carry one.
        RawXFixesCreateRegionFromWindowRequest request = new RawXFixesCreateRegionFromWindowRequest(clientCache.index, sequenceNumber, region, window, kind);
        
        return new XFixesCreateRegionFromWindowRequestEnvelope(request);
    }
    
    public static void encode(RawXFixesCreateRegionFromWindowRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // 0x00A00000 has its top three bits clear, so it goes out as flag 0 plus 29 bits.
        // 0x40A00000 has bit 30 set, so it needs flag 1 plus 32 bits.
        if((request.region.xid & 0xE0000000) != 0) { //top 3 bits in use
            buffer.writeLowOrderNBits(1, 1); //full 32-bit value
            buffer.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 29);
        }
        
        // Same width test for the window XID, coded against windowCache rather than regionCache.
        if((request.window.xid & 0xE0000000) != 0) { //top 3 bits in use
            buffer.writeLowOrderNBits(1, 1); //full 32-bit value
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
        }
        
        // kind is coded as a WindowRegionType enum value, and decode reads it back with the same
        // class.
        buffer.encodeENUMasInt(request.kind, WindowRegionType.class);
    }


    
    public XFixesCreateRegionFromWindowRequestEnvelope(RawXFixesCreateRegionFromWindowRequest request) {
        super(request);
    }
    
    /**
     * 4 header bytes + 4 region + 4 window + 1 kind + 3 padding = 16.
     */
    @Override
    public int getSize() {
        return 16; //4 + region + window + kind + 3-bytes of padding
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the 12 body bytes written by writeBody; the 4 header bytes counted in getSize
        // are not written here.
        XByteBuffer buffer = output.need(12);
        
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
