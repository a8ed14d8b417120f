/*
 * Wraps an X DestroySubwindows request, whose only field is a window id, and converts it between
 * the wire bytes (readBody and writeBody), a compressed bit stream (decode and encode against the
 * window cache in ForwarderClientState) and a translated replay copy (the factory's translate).
 * The static factory gives dispatch code access to these operations for the DESTROY_SUBWINDOWS
 * opcode. The instance writeBody and encode forward the held request to the static methods. encode
 * and decode have to agree on the flag bit and the bit width, because decode reads the stream in
 * sequence.
 */
package com.meldavex.rx.xprotocol.envelope.request;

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
import com.meldavex.rx.xserver.clientconnector.request.RawDestroySubwindowsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class DestroySubwindowsRequestEnvelope extends XRequestEnvelope<RawDestroySubwindowsRequest> {
    /**
     * Describes the request as having no minor opcode, carrying a sequence number and not being
     * synchronous, and sends each conversion to the static methods of this class.
     */
    public static final IRequestFactory<RawDestroySubwindowsRequest> factory = new IRequestFactory<RawDestroySubwindowsRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.DESTROY_SUBWINDOWS;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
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
        public DestroySubwindowsRequestEnvelope create(RawDestroySubwindowsRequest request) {
            return new DestroySubwindowsRequestEnvelope(request);
        }

        @Override
        public DestroySubwindowsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
                int requestLength, XByteBuffer in) throws ErrorException {
            // The detail byte and request length are not passed on, because the body is always
            // exactly one CARD32.
            return DestroySubwindowsRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public DestroySubwindowsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceEntry,
                ForwarderClientState requestCache, final XDecodeBuffer in) {
            return DestroySubwindowsRequestEnvelope.decode(sequenceNumber, sequenceEntry, requestCache, in);
        }

        @Override
        public RawDestroySubwindowsRequest translate(RawDestroySubwindowsRequest request, ITranslator translator) {
            // Only the window id needs mapping. The client index and sequence number come from the
            // translator, not from the input request.
            int translatedWindowID = translator.translateXID(request.wid.xid);
            RawWINDOW translatedWINDOW = new RawWINDOW(translatedWindowID);
            return new RawDestroySubwindowsRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedWINDOW);        
        }
    };
    
    public static DestroySubwindowsRequestEnvelope create(
            int clientIndex, long sequenceNumber, RawWINDOW wid) {
        RawDestroySubwindowsRequest payload = new RawDestroySubwindowsRequest(
                clientIndex, sequenceNumber, wid);
        return new DestroySubwindowsRequestEnvelope(payload);
    }
    
    public static DestroySubwindowsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in)
        throws ErrorException {
        // The body's single CARD32 is the window id.
        int wid = in.getCARD32asInt();
        RawWINDOW widObj = new RawWINDOW(wid);
        
        RawDestroySubwindowsRequest payload = new RawDestroySubwindowsRequest(
                clientIndex, sequenceNumber, widObj);
        return new DestroySubwindowsRequestEnvelope(payload);
    }
    
    public static void writeBody(RawDestroySubwindowsRequest payload, XByteBuffer out) {
        out.putCARD32asInt(payload.wid.xid);
    }

    public static DestroySubwindowsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceEntry,
            ForwarderClientState requestCache, XDecodeBuffer in) {

        int windowValue;
        // Reads the one-bit flag that encode wrote: 1 means a 32-bit id follows, 0 means a 29-bit
        // id. Both widths share windowCache.
        if (in.readLowOrderNBits(1) == 1) {
            windowValue = in.decodeCARD32asInt(requestCache.requestCache.windowCache, 32);
        } else {
            windowValue = in.decodeCARD32asInt(requestCache.requestCache.windowCache, 29);
        }
        RawWINDOW wid = new RawWINDOW(windowValue);
        
        RawDestroySubwindowsRequest payload = new RawDestroySubwindowsRequest(
                requestCache.index, sequenceNumber, wid);
        return new DestroySubwindowsRequestEnvelope(payload);
    }
    
    public static void encode(RawDestroySubwindowsRequest payload,
            ForwarderClientState requestCache, SequenceNumberQueueEntry sequenceEntry, XEncodeBuffer out) {
        
        int windowValue = payload.wid.xid;
        // For example, 0x1FFFFFFF masks to 0 and is sent in 29 bits, while 0x20000000 masks to
        // nonzero and is sent with flag 1 in 32 bits.
        if ((windowValue & 0xe0000000) != 0) {
            // ids using any of the top three bits need the full 32 bits
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(windowValue, requestCache.requestCache.windowCache, 32);
        } else {
            out.writeLowOrderNBits(0, 1);
            // The 29-bit branch is used only when the top three bits are clear, so no id bits are
            // dropped.
            out.encodeCARD32asInt(windowValue, requestCache.requestCache.windowCache, 29);
        }
    }

    public DestroySubwindowsRequestEnvelope(RawDestroySubwindowsRequest payload) {
        super(payload);
    }

    @Override
    public int getSize() {
        // Eight bytes: the 4-byte X request header plus the single 4-byte window id.
        return 8;
    }

    @Override 
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 4 bytes for the window id before writing.
        XByteBuffer byteBuffer = out.need(4);
        writeBody(request, byteBuffer);
    }

    @Override
    public void encode(ForwarderClientState requestCache,
            SequenceNumberQueueEntry sequenceEntry, XEncodeBuffer out) {
        // Hands the held request to the static encoder, which also accepts bare payloads.
        encode(request, requestCache, sequenceEntry, out);
    }

}
