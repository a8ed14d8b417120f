/*
 * Carries a RandR GetScreenResources request, whose sole body field is a window XID, between the
 * raw request object and three forms: the uncompressed X body, a compressed bit stream that codes
 * the XID against the client's window cache, and a copy remapped for playback. All work lives in
 * the static methods, and the factory and the instance overrides forward to them. Its wire and
 * compressed layouts match those of the GetScreenResourcesCurrent envelope; only the minor opcode
 * and request type differ.
 */
package com.meldavex.rx.xprotocol.envelope.request.randr;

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
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenResourcesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetScreenResourcesRequestEnvelope extends
    XRequestEnvelope<RawRRGetScreenResourcesRequest> {
    
    public static RRGetScreenResourcesRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window) {
        RawRRGetScreenResourcesRequest request = new RawRRGetScreenResourcesRequest(clientIndex, sequenceNumber, window);
        return new RRGetScreenResourcesRequestEnvelope(request);
    }
    
    /**
     * Consumes one CARD32 and wraps it as the window; any 32-bit value is accepted.
     */
    public static RRGetScreenResourcesRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int windowXID = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(windowXID);
        RawRRGetScreenResourcesRequest request = new RawRRGetScreenResourcesRequest(clientIndex, sequenceNumber, window);
        return new RRGetScreenResourcesRequestEnvelope(request);
    }
    
    /**
     * Counterpart of readBody, writing four bytes that hold the window XID.
     */
    public static void writeBody(RawRRGetScreenResourcesRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.window.xid);
    }
    
    /**
     * Must read exactly what encode wrote and in the same order: one flag bit, then the XID at 29
     * or 32 bits through clientCache.requestCache.windowCache. The request is tagged with the
     * client index held in clientCache.
     */
    public static RRGetScreenResourcesRequestEnvelope decode(long sequenceNumber,
                                                                          SequenceNumberQueueEntry requestCache,
                                                                          ForwarderClientState clientCache,
                                                                          XDecodeBuffer buffer) {
        int windowXID;
        if(buffer.readLowOrderNBits(1) == 1)
            windowXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        else
            windowXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        RawWINDOW window = new RawWINDOW(windowXID);
        RawRRGetScreenResourcesRequest request = new RawRRGetScreenResourcesRequest(clientCache.index, sequenceNumber, window);
        return new RRGetScreenResourcesRequestEnvelope(request);
    }
    
    /**
     * Spends one flag bit so that XIDs whose top three bits are clear go to the window cache at 29
     * bits instead of 32.
     */
    public static void encode(RawRRGetScreenResourcesRequest request,
                                    ForwarderClientState clientCache,
                                    SequenceNumberQueueEntry requestCache,
                                    XEncodeBuffer buffer) {
        // For example, 0x1FFFFFFF is the largest XID that takes the 29-bit path, while 0x20000000
        // has a top bit set and takes the 32-bit path.
        if((request.window.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
        }
    }
    
    /**
     * Gives generic request handling this type's opcodes, its sequence-number and synchronous
     * flags, and its create, parse, decode and translate steps.
     */
    public static final IRequestFactory<RawRRGetScreenResourcesRequest> factory = new IRequestFactory<RawRRGetScreenResourcesRequest>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return RandROpCode.RRGetScreenResources;
        }
        
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }

        @Override
        public RRGetScreenResourcesRequestEnvelope create(RawRRGetScreenResourcesRequest request) {
            return new RRGetScreenResourcesRequestEnvelope(request);
        }

        @Override
        public RRGetScreenResourcesRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
                int length, XByteBuffer buffer) throws ErrorException {
            
            // The fixed one-field body makes detail and length unnecessary here.
            return RRGetScreenResourcesRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public RRGetScreenResourcesRequestEnvelope decode(long sequenceNumber,
                                                                       SequenceNumberQueueEntry requestCache,
                                                                       ForwarderClientState clientCache,
                                                                       XDecodeBuffer buffer) {
            
            return RRGetScreenResourcesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawRRGetScreenResourcesRequest translate(RawRRGetScreenResourcesRequest request,
                ITranslator translator) {
            
            // Maps the window through the translator and stamps the new request with the
            // translator's client index and sequence number. The input request is left as it was.
            int translatedWindowXID= translator.translateXID(request.window.xid);
            RawWINDOW translatedWindow = new RawWINDOW(translatedWindowXID);
            return new RawRRGetScreenResourcesRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedWindow);
        }
    };
    
    public RRGetScreenResourcesRequestEnvelope(RawRRGetScreenResourcesRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        // Returns the same value as the factory's isSynchronous.
        return true;
    }

    @Override
    public int getSize() {
        // Eight bytes in total, of which the window XID is the four-byte body.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks the output for four bytes, the exact body size, before the static writer puts the
        // XID.
        XByteBuffer buffer = output.need(4);
        RRGetScreenResourcesRequestEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
        
        // Delegates so the instance path and the factory path share one encoder.
        RRGetScreenResourcesRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
