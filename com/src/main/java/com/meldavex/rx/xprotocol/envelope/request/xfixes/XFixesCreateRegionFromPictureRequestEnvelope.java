/*
 * Converts the XFixes CreateRegionFromPicture request, which carries a region XID and a picture
 * value, between the plain wire form, a compressed bit-level form, and a form rebuilt for
 * playback. readBody and writeBody handle the 8-byte body as two CARD32 values, region first.
 * decode and encode write a one-bit width flag before each field. The region value is coded
 * against the per-client region cache, while the picture value is coded without any cache. The
 * factory passes these static methods to the generic request code, and each read must mirror its
 * write in field order and width.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromPictureRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one request; the instance methods delegate to the static methods, passing the inherited
 * request field.
 */
public final class XFixesCreateRegionFromPictureRequestEnvelope extends XRequestEnvelope<RawXFixesCreateRegionFromPictureRequest> {
   
    /**
     * Tells the generic dispatcher that this request has the XFIXES major code and the
     * CreateRegionFromPicture minor code, carries a sequence number, and is not synchronous.
     */
    public static final IRequestFactory<RawXFixesCreateRegionFromPictureRequest> factory = new IRequestFactory<RawXFixesCreateRegionFromPictureRequest>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XFIXES;
        }

        @Override
        public Enum getMinorOpCode() {
            return XFixesOpCode.XFixesCreateRegionFromPicture;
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
        public XFixesCreateRegionFromPictureRequestEnvelope create(RawXFixesCreateRegionFromPictureRequest request) {
            return new XFixesCreateRegionFromPictureRequestEnvelope(request);
        }
        
        // detail and length are ignored because the body is always two CARD32 values.
        @Override
        public XFixesCreateRegionFromPictureRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                XByteBuffer buffer) throws ErrorException {
            return XFixesCreateRegionFromPictureRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XFixesCreateRegionFromPictureRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XFixesCreateRegionFromPictureRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        
        // Returns a new raw request. The region XID and the picture value both go through
        // translateXID, and the client index and sequence number come from the translator instead
        // of the recorded request.
        @Override
        public RawXFixesCreateRegionFromPictureRequest translate(RawXFixesCreateRegionFromPictureRequest request, ITranslator translator) {
            
            int xid = translator.translateXID(request.region.xid);
            RawREGION region = new RawREGION(xid);
            
            int value = translator.translateXID(request.picture.value);
            RawPICTURE picture = new RawPICTURE(value);
            
            return new RawXFixesCreateRegionFromPictureRequest(translator.getClientIndex(), translator.getSequenceNumber(), region, picture);
        }
    };

    public static XFixesCreateRegionFromPictureRequestEnvelope create(int clientIndex, long sequenceNumber, RawREGION region, RawPICTURE picture) {
        RawXFixesCreateRegionFromPictureRequest request = new RawXFixesCreateRegionFromPictureRequest(clientIndex, sequenceNumber, region, picture);
        return new XFixesCreateRegionFromPictureRequestEnvelope(request);
    }
    
    /**
     * Reads the region XID and then the picture value, 8 bytes in all, in writeBody's order.
     */
    public static XFixesCreateRegionFromPictureRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int xid  = buffer.getCARD32asInt(); //region XID
        RawREGION region = new RawREGION(xid);
        
        int value = buffer.getCARD32asInt(); //picture
        RawPICTURE picture = new RawPICTURE(value);
        
        RawXFixesCreateRegionFromPictureRequest request = new RawXFixesCreateRegionFromPictureRequest(clientIndex, sequenceNumber, region, picture);
        
        return new XFixesCreateRegionFromPictureRequestEnvelope(request);
    }
    
    /**
     * Region before picture; reversing this would make readBody swap the two values.
     */
    public static void writeBody(RawXFixesCreateRegionFromPictureRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.region.xid);
        buffer.putCARD32asInt(request.picture.value);
    }
    
    /**
     * Reads a flag bit before each value, and the flag selects 32 or 29 value bits. Requests must
     * be decoded in the order they were encoded so that the region cache stays matched with the
     * encoder's.
     */
    public static XFixesCreateRegionFromPictureRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int xid;
        if(buffer.readLowOrderNBits(1) == 1) { //full 32-bit value
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32); //region XID
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
        }
        RawREGION region = new RawREGION(xid);
        
        int value;
        // The picture value uses the cache-free overload, matching encode; using a cache here but
        // not there would misread every following bit.
        if(buffer.readLowOrderNBits(1) == 1) { //full 32-bit value
            value = buffer.decodeCARD32asInt(32); //picture
        } else {
            value = buffer.decodeCARD32asInt(29);
        }
        RawPICTURE picture = new RawPICTURE(value);

        // The client index comes from the client state, because the compressed stream does not
        // carry one.
        RawXFixesCreateRegionFromPictureRequest request = new RawXFixesCreateRegionFromPictureRequest(clientCache.index, sequenceNumber, region, picture);
        
        return new XFixesCreateRegionFromPictureRequestEnvelope(request);
    }
    
    public static void encode(RawXFixesCreateRegionFromPictureRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // A value whose top three bits are all zero, such as 0x00200010, fits in 29 bits and is
        // sent after flag 0. Any value with one of those bits set, such as 0x80000000, is sent as
        // 32 bits after flag 1.
        if((request.region.xid & 0xE0000000) != 0) { //top 3 bits in use
            buffer.writeLowOrderNBits(1, 1); //full 32-bit value
            buffer.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 29);
        }
        
        // Same width test for the picture value, but it is written without a cache, so repeated
        // values are not shortened here.
        if((request.picture.value & 0xE0000000) != 0) { //top 3 bits in use
            buffer.writeLowOrderNBits(1, 1); //full 32-bit value
            buffer.encodeCARD32asInt(request.picture.value, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.picture.value, 29);
        }
    }

    
    public XFixesCreateRegionFromPictureRequestEnvelope(RawXFixesCreateRegionFromPictureRequest request) {
        super(request);
    }
    
    /**
     * 4 bytes of request header plus a 4-byte region XID and a 4-byte picture value.
     */
    @Override
    public int getSize() {
        return 12; //4 + region + picture
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the 8 body bytes; the remaining 4 counted by getSize are not written here.
        XByteBuffer buffer = output.need(8);
        
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
