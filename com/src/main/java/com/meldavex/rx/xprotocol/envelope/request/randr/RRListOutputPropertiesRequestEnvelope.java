/*
 * Converts a RandR ListOutputProperties request, whose only body field is an output XID, between
 * its raw object, the plain X body, a compressed bit stream and a playback copy with a translated
 * ID. Unlike the window-based envelopes here, the compressed form codes the XID as a bare 29- or
 * 32-bit number with no per-client cache, so on decode clientCache supplies only the client index.
 * Static methods carry the logic, and the factory and instance overrides forward to them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRListOutputPropertiesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRListOutputPropertiesRequestEnvelope extends
    XRequestEnvelope<RawRRListOutputPropertiesRequest> {
    
    public static RRListOutputPropertiesRequestEnvelope create(int clientIndex, long sequenceNumber, RawOUTPUT output) {
        RawRRListOutputPropertiesRequest request = new RawRRListOutputPropertiesRequest(clientIndex, sequenceNumber, output);
        return new RRListOutputPropertiesRequestEnvelope(request);
    }
    
    /**
     * The body is one CARD32 output XID, read as four bytes and wrapped without validation.
     */
    public static RRListOutputPropertiesRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int outputXID = buffer.getCARD32asInt();
        RawOUTPUT output = new RawOUTPUT(outputXID);
        RawRRListOutputPropertiesRequest request = new RawRRListOutputPropertiesRequest(clientIndex, sequenceNumber, output);
        return new RRListOutputPropertiesRequestEnvelope(request);
    }
    
    /**
     * Writes those four bytes back in the order readBody expects.
     */
    public static void writeBody(RawRRListOutputPropertiesRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.output.xid);
    }
    
    /**
     * Mirrors encode: one flag bit picks the width, then the XID is read raw at that width. Each
     * call stands alone, since no cache state links one output XID to the next.
     */
    public static RRListOutputPropertiesRequestEnvelope decode(long sequenceNumber,
                                                                          SequenceNumberQueueEntry requestCache,
                                                                          ForwarderClientState clientCache,
                                                                          XDecodeBuffer buffer) {
        int outputXID;
        // Flag 1 means 32 bits follow, and flag 0 means 29.
        if(buffer.readLowOrderNBits(1) == 1)
            outputXID = buffer.decodeCARD32asInt(32);
        else
            outputXID = buffer.decodeCARD32asInt(29);
        RawOUTPUT output = new RawOUTPUT(outputXID);
        RawRRListOutputPropertiesRequest request = new RawRRListOutputPropertiesRequest(clientCache.index, sequenceNumber, output);
        return new RRListOutputPropertiesRequestEnvelope(request);
    }
    
    /**
     * Writes the flag before the value, because decode needs the width before it can read the XID.
     */
    public static void encode(RawRRListOutputPropertiesRequest request,
                                    ForwarderClientState clientCache,
                                    SequenceNumberQueueEntry requestCache,
                                    XEncodeBuffer buffer) {
        // For example, output XID 0x00200005 has its top three bits clear, so it gets flag 0 and
        // 29 bits. 0x80000000 has bit 31 set, so it gets flag 1 and 32 bits.
        if((request.output.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.output.xid, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.output.xid, 29);
        }
    }
    
    /**
     * Gives generic request handling the RANDR major opcode, this minor opcode and delegating
     * entry points to create, parse, decode and translate the request.
     */
    public static final IRequestFactory<RawRRListOutputPropertiesRequest> factory = new IRequestFactory<RawRRListOutputPropertiesRequest>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return RandROpCode.RRListOutputProperties;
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
        public RRListOutputPropertiesRequestEnvelope create(RawRRListOutputPropertiesRequest request) {
            return new RRListOutputPropertiesRequestEnvelope(request);
        }

        @Override
        public RRListOutputPropertiesRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
                int length, XByteBuffer buffer) throws ErrorException {
            
            // detail and length are unused because the body length is fixed.
            return RRListOutputPropertiesRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public RRListOutputPropertiesRequestEnvelope decode(long sequenceNumber,
                                                                       SequenceNumberQueueEntry requestCache,
                                                                       ForwarderClientState clientCache,
                                                                       XDecodeBuffer buffer) {
            
            return RRListOutputPropertiesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawRRListOutputPropertiesRequest translate(RawRRListOutputPropertiesRequest request,
                ITranslator translator) {
            
            // Only the output XID passes through translateXID. The new request takes its client
            // index and sequence number from the translator, leaving the argument unchanged.
            int translatedOutputXID = translator.translateXID(request.output.xid);
            RawOUTPUT translatedOutput = new RawOUTPUT(translatedOutputXID);
            return new RawRRListOutputPropertiesRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedOutput);
        }
    };
    
    public RRListOutputPropertiesRequestEnvelope(RawRRListOutputPropertiesRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        // Gives the same answer as the factory's isSynchronous.
        return true;
    }

    @Override
    public int getSize() {
        // Eight bytes for the whole request, four of which are the output XID written by
        // writeBody.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the four body bytes before the XID is written into them.
        XByteBuffer buffer = output.need(4);
        RRListOutputPropertiesRequestEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
        
        // Shares the static encoder with the factory path.
        RRListOutputPropertiesRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
