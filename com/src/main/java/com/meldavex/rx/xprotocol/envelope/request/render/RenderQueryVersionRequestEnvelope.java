/*
 * Wraps a RENDER QueryVersion request, whose body holds two 32-bit version numbers, major then
 * minor. The request can be read from and written to the raw wire body through XByteBuffer, and
 * decoded from and encoded into the compressed stream through XDecodeBuffer and XEncodeBuffer. It
 * can also be rebuilt by a translator with a new client index and sequence number. The static
 * factory ties these paths to the opcode pair and forwards to the static readBody and decode
 * helpers. Every reader takes major before minor, matching the order the writers use, so each read
 * and write pair must change together.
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
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Holds one RawRenderQueryVersionRequest; the inherited request field is what the instance
 * writeBody and encode serialise.
 */
public final class RenderQueryVersionRequestEnvelope extends XRequestEnvelope<RawRenderQueryVersionRequest> {
    // ************************************************************************
    // static
    // ************************************************************************ 
    public static final IRequestFactory<RawRenderQueryVersionRequest> factory = new IRequestFactory<RawRenderQueryVersionRequest>() {
        // The RENDER major opcode paired with the QueryVersion minor opcode selects this factory
        // for incoming requests.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RENDER;
        }
        @Override
        public Enum getMinorOpCode() {
            return RenderOpCode.QueryVersion;
        }
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }
        // Reports synchronous handling, which matches the envelope's own isSynchronous override
        // below.
        @Override
        public boolean isSynchronous() {
            return true;
        }
        @Override
        public RenderQueryVersionRequestEnvelope create(RawRenderQueryVersionRequest request) {
            return new RenderQueryVersionRequestEnvelope(request);
        }
        @Override
        public RenderQueryVersionRequestEnvelope readBody(int clientIndex,long sequenceNumber, byte detail, int length, XByteBuffer body) throws ErrorException {
            return RenderQueryVersionRequestEnvelope.readBody(clientIndex,sequenceNumber,body);
        }
        @Override
        public RenderQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            return RenderQueryVersionRequestEnvelope.decode(sequenceNumber,requestCache,clientCache,decodeBuffer);
        }
        @Override
        public RawRenderQueryVersionRequest translate(RawRenderQueryVersionRequest request, ITranslator translator) {
            // Only the client index and sequence number are replaced with the translator's values;
            // the version numbers are copied as they are.
            int clientIndex = translator.getClientIndex();
            long sequenceNumber = translator.getSequenceNumber();            
            return new RawRenderQueryVersionRequest(clientIndex,sequenceNumber,request.major,request.minor);
        }
    };
    
    /**
     * Builds an envelope from explicit values rather than by parsing a buffer.
     */
    public static RenderQueryVersionRequestEnvelope create(int clientIndex,long sequenceNumber,int major, int minor) {
        RawRenderQueryVersionRequest request = new RawRenderQueryVersionRequest(clientIndex,sequenceNumber,major,minor);
        return new RenderQueryVersionRequestEnvelope(request);
    }
    
     /**
      * Expects the body to start just after the request header, and reads 8 bytes in the same
      * order that writeBody writes them.
      */
     public static RenderQueryVersionRequestEnvelope readBody(int clientIndex,long sequenceNumber,XByteBuffer body) throws ErrorException {
        int major = body.getCARD32asInt();
        int minor = body.getCARD32asInt();
        RawRenderQueryVersionRequest request = new RawRenderQueryVersionRequest(clientIndex,sequenceNumber,major,minor);
        return new RenderQueryVersionRequestEnvelope(request);
    }
    
    /**
     * The caller must supply at least 8 writable bytes, as the instance writeBody does through
     * output.need(8).
     */
    public static void writeBody(RawRenderQueryVersionRequest request, XByteBuffer body) {
        body.putCARD32asInt(request.major);
        body.putCARD32asInt(request.minor);
    }
    
    /**
     * Uses the default CARD32 width with no flag bits, unlike the glyph-set ids in
     * ReferenceGlyphSet. The client index comes from clientCache.index, not from the stream.
     */
    public static RenderQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        // decode fields
        int major = decodeBuffer.decodeCARD32asInt();
        int minor = decodeBuffer.decodeCARD32asInt();
        // create request object
        RawRenderQueryVersionRequest request = new RawRenderQueryVersionRequest(clientCache.index,sequenceNumber,major,minor);
        RenderQueryVersionRequestEnvelope envelope = new RenderQueryVersionRequestEnvelope(request);
        return envelope;
    }
    
    /**
     * Must write fields in the same order and width that decode reads them, or the decoder falls
     * out of step with every later field.
     */
    public static void encode(RawRenderQueryVersionRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // encode fields
        encodeBuffer.encodeCARD32asInt(request.major);
        encodeBuffer.encodeCARD32asInt(request.minor);
    }
    // ************************************************************************
    // constructors
    // ************************************************************************  
    public RenderQueryVersionRequestEnvelope(RawRenderQueryVersionRequest value) {
        super(value);
    }
    // ************************************************************************
    // public 
    // ************************************************************************ 
    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 12 bytes is the 4-byte request header plus two 4-byte CARD32 fields.
        return 12;
    }  
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the 8 body bytes; the other 4 of getSize's 12 belong to the header, which
        // this method does not write.
        XByteBuffer body = output.need(8);
        writeBody(request, body);
    }
    
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // Delegates to the static encode using the held request.
        encode(request, clientCache, requestCache, encodeBuffer);
    }
}
