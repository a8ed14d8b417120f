/*
 * Wraps a RENDER ReferenceGlyphSet request, which names two glyph-set ids, gsid then existing,
 * each a 32-bit value. The raw path reads and writes them as an 8-byte body. The compressed path
 * prefixes each id with a one-bit flag: 0 means the top three bits are clear and 29 bits follow,
 * and 1 means all 32 bits follow. Translation maps both ids through translator.translateXID and
 * takes the client index and sequence number from the translator. The factory reports that the
 * request has a sequence number but is not synchronous. Decode must consume the flags and values
 * in exactly the order encode emits them.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderReferenceGlyphSetRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Holds one RawRenderReferenceGlyphSetRequest; the inherited request field supplies the values for
 * writeBody and encode.
 */
public final class RenderReferenceGlyphSetRequestEnvelope extends XRequestEnvelope<RawRenderReferenceGlyphSetRequest> {
    // ************************************************************************
    // static
    // ************************************************************************ 
    public static final IRequestFactory<RawRenderReferenceGlyphSetRequest> factory = new IRequestFactory<RawRenderReferenceGlyphSetRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RENDER;
        }
        @Override
        public Enum getMinorOpCode() {
            // The RENDER major opcode paired with the ReferenceGlyphSet minor opcode selects this
            // factory.
            return RenderOpCode.ReferenceGlyphSet;
        }
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }
        @Override
        public boolean isSynchronous() {
            // Returns false, unlike the QueryVersion factory, which returns true here.
            return false;
        }
        @Override
        public RenderReferenceGlyphSetRequestEnvelope create(RawRenderReferenceGlyphSetRequest request) {
            return new RenderReferenceGlyphSetRequestEnvelope(request);
        }
        @Override
        public RenderReferenceGlyphSetRequestEnvelope readBody(int clientIndex,long sequenceNumber, byte detail, int length, XByteBuffer body) throws ErrorException {
            return RenderReferenceGlyphSetRequestEnvelope.readBody(clientIndex,sequenceNumber,body);
        }

        @Override
        public RenderReferenceGlyphSetRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            return RenderReferenceGlyphSetRequestEnvelope.decode(sequenceNumber,requestCache,clientCache,decodeBuffer);
        }
        @Override
        public RawRenderReferenceGlyphSetRequest translate(RawRenderReferenceGlyphSetRequest request, ITranslator translator) {
            // Each id is translated on its own and wrapped in a new RawGLYPHSET, so the incoming
            // request object is left unchanged.
            int gsidValue = translator.translateXID(request.gsid.value);
            RawGLYPHSET gsid = new RawGLYPHSET(gsidValue);
            
            int existingValue = translator.translateXID(request.existing.value);
            RawGLYPHSET existing = new RawGLYPHSET(existingValue);
            
            int clientIndex = translator.getClientIndex();
            long sequenceNumber = translator.getSequenceNumber();   
            
            return new RawRenderReferenceGlyphSetRequest(clientIndex,sequenceNumber,gsid,existing);
        }
    };
    
    /**
     * Builds an envelope from already-built glyph-set values rather than by parsing.
     */
    public static RenderReferenceGlyphSetRequestEnvelope create(int clientIndex,long sequenceNumber,RawGLYPHSET gsid, RawGLYPHSET existing) {
        RawRenderReferenceGlyphSetRequest request = new RawRenderReferenceGlyphSetRequest(clientIndex,sequenceNumber,gsid,existing);
        return new RenderReferenceGlyphSetRequestEnvelope(request);
    }
    
     /**
      * Reads gsid first and then existing, which is the order writeBody writes them.
      */
     public static RenderReferenceGlyphSetRequestEnvelope readBody(int clientIndex,long sequenceNumber,XByteBuffer body) throws ErrorException {
        int gsidValue = body.getCARD32asInt();
        RawGLYPHSET gsid = new RawGLYPHSET(gsidValue);
        
        int existingValue = body.getCARD32asInt();
        RawGLYPHSET existing = new RawGLYPHSET(existingValue);

        RawRenderReferenceGlyphSetRequest request = new RawRenderReferenceGlyphSetRequest(clientIndex,sequenceNumber,gsid,existing);
        return new RenderReferenceGlyphSetRequestEnvelope(request);
    }
    
    /**
     * Needs 8 writable bytes in body, which the instance writeBody reserves.
     */
    public static void writeBody(RawRenderReferenceGlyphSetRequest request, XByteBuffer body) {
        body.putCARD32asInt(request.gsid.value);
        body.putCARD32asInt(request.existing.value);
    }
    
    /**
     * The bit order is: flag for gsid, gsid value, flag for existing, existing value. This mirrors
     * encode exactly.
     */
    public static RenderReferenceGlyphSetRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        // decode gsid
        int newGlyphSetValue;
        // A set flag means the encoder found one of bits 31 to 29 set and sent the full width.
        boolean newGlyphSetSerial = decodeBuffer.readLowOrderNBits(1) == 1;
        if (newGlyphSetSerial) {
            newGlyphSetValue = decodeBuffer.decodeCARD32asInt(32);
        } else {
            // The short 29-bit form is safe only because encode picks it when the top three bits
            // are zero, so no bits are lost.
            newGlyphSetValue = decodeBuffer.decodeCARD32asInt(29);   
        }
        RawGLYPHSET gsid = new RawGLYPHSET(newGlyphSetValue);
            
        // decode existing glyphset
        int existingGlyphSetValue;
        // The flag for existing is read only after the gsid value has been consumed, because the
        // fields are packed back to back in the bit stream.
        boolean existingGlyphSetSerial = decodeBuffer.readLowOrderNBits(1) == 1;
        if (existingGlyphSetSerial) {
            existingGlyphSetValue = decodeBuffer.decodeCARD32asInt(32);
        } else {
            existingGlyphSetValue = decodeBuffer.decodeCARD32asInt(29);   
        }
        RawGLYPHSET existing = new RawGLYPHSET(existingGlyphSetValue);
            
        // create request object
        RawRenderReferenceGlyphSetRequest request = new RawRenderReferenceGlyphSetRequest(clientCache.index,sequenceNumber,gsid,existing);
        RenderReferenceGlyphSetRequestEnvelope envelope = new RenderReferenceGlyphSetRequestEnvelope(request);
        return envelope;
    }
    
    public static void encode(RawRenderReferenceGlyphSetRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // compress new glyph set
        if ((request.gsid.value & 0xE0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1,1);
            encodeBuffer.encodeCARD32asInt(request.gsid.value,32);
        } else {
            encodeBuffer.writeLowOrderNBits(0,1);
            encodeBuffer.encodeCARD32asInt(request.gsid.value,29);
        }
            
        // compress existing glyph set
        if ((request.existing.value & 0xE0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1,1);
            encodeBuffer.encodeCARD32asInt(request.existing.value,32);
        } else {
            encodeBuffer.writeLowOrderNBits(0,1);
            encodeBuffer.encodeCARD32asInt(request.existing.value,29);
        }
    }
    // ************************************************************************
    // constructors
    // ************************************************************************  
    public RenderReferenceGlyphSetRequestEnvelope(RawRenderReferenceGlyphSetRequest value) {
        super(value);
    }
    
    @Override
    public int getSize() {
        // 12 bytes is the 4-byte request header plus two 4-byte glyph-set ids.
        return 12;
    }  
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the 8 body bytes; the header is not written here.
        XByteBuffer body = output.need(8);
        writeBody(request, body);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // Delegates to the static encode using the held request, which keeps the flag-and-width
        // layout in one place.
        encode(request, clientCache, requestCache, encodeBuffer);
    }
    
}
