/*
 * Wraps an X DestroyWindow request, whose only field is a window id, and moves it between three
 * forms: raw wire bytes through readBody and writeBody, compressed bits through decode and encode
 * using the window cache in ForwarderClientState, and a translated copy for replay through the
 * factory's translate. The static factory registers these operations for the DESTROY_WINDOW
 * opcode. The instance writeBody and encode pass the held request to the static versions. The flag
 * bit and width that encode writes must be the ones decode expects, because the stream is read in
 * order.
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
import com.meldavex.rx.xserver.clientconnector.request.RawDestroyWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class DestroyWindowRequestEnvelope extends XRequestEnvelope<RawDestroyWindowRequest> {
    /**
     * Describes the request as having no minor opcode, carrying a sequence number and not being
     * synchronous, and routes every conversion to this class's static methods.
     */
    public static final IRequestFactory<RawDestroyWindowRequest> factory = new IRequestFactory<RawDestroyWindowRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.DESTROY_WINDOW;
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
        public DestroyWindowRequestEnvelope create(RawDestroyWindowRequest request) {
            return new DestroyWindowRequestEnvelope(request);
        }

        @Override
        public DestroyWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
                int requestLength, XByteBuffer in) throws ErrorException {
            // The detail byte and request length are dropped, because the body is always a single
            // CARD32.
            return DestroyWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public DestroyWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceEntry,
                ForwarderClientState requestCache, final XDecodeBuffer in) {
            return DestroyWindowRequestEnvelope.decode(sequenceNumber, sequenceEntry, requestCache, in);
        }

        @Override
        public RawDestroyWindowRequest translate(RawDestroyWindowRequest request, ITranslator translator) {
            // Maps the window id through the translator and takes the client index and sequence
            // number from the translator instead of from the original request.
            int translatedWindowID = translator.translateXID(request.wid.xid);
            RawWINDOW translatedWINDOW = new RawWINDOW(translatedWindowID);
            return new RawDestroyWindowRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedWINDOW);        
        }
    };
    
    public static DestroyWindowRequestEnvelope create(
            int clientIndex, long sequenceNumber, RawWINDOW wid) {
        RawDestroyWindowRequest payload = new RawDestroyWindowRequest(
                clientIndex, sequenceNumber, wid);
        return new DestroyWindowRequestEnvelope(payload);
    }
    
    public static DestroyWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in)
        throws ErrorException {
        // The body's single CARD32 is the window id to destroy.
        int widInt = in.getCARD32asInt();
        RawWINDOW wid = new RawWINDOW(widInt);
        
        RawDestroyWindowRequest payload = new RawDestroyWindowRequest(
                clientIndex, sequenceNumber, wid);
        return new DestroyWindowRequestEnvelope(payload);
    }
    
    public static void writeBody(RawDestroyWindowRequest payload, XByteBuffer out) {
        out.putCARD32asInt(payload.wid.xid);
    }

    public static DestroyWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceEntry,
            ForwarderClientState requestCache, XDecodeBuffer in) {

        int windowValue;
        // The flag bit from encode selects the width: 1 means 32 bits follow, 0 means 29. Either
        // way the value passes through windowCache.
        if (in.readLowOrderNBits(1) == 1) {
            windowValue = in.decodeCARD32asInt(requestCache.requestCache.windowCache, 32);
        } else {
            windowValue = in.decodeCARD32asInt(requestCache.requestCache.windowCache, 29);
        }
        RawWINDOW wid = new RawWINDOW(windowValue);
        
        RawDestroyWindowRequest payload = new RawDestroyWindowRequest(
                requestCache.index, sequenceNumber, wid);
        return new DestroyWindowRequestEnvelope(payload);
    }
    
    public static void encode(RawDestroyWindowRequest payload,
            ForwarderClientState requestCache, SequenceNumberQueueEntry sequenceEntry, XEncodeBuffer out) {
        
        int windowValue = payload.wid.xid;
        // For example, 0x00A00003 has the top three bits clear and is sent as flag 0 plus 29 bits.
        // 0xE0000001 is negative as an int and is sent as flag 1 plus 32 bits.
        if ((windowValue & 0xe0000000) != 0) {
            // ids using any of the top three bits need the full 32 bits
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(windowValue, requestCache.requestCache.windowCache, 32);
        } else {
            out.writeLowOrderNBits(0, 1);
            // The 29-bit branch is taken only when the top three bits are zero, so the shorter
            // width loses nothing.
            out.encodeCARD32asInt(windowValue, requestCache.requestCache.windowCache, 29);
        }
    }

    public DestroyWindowRequestEnvelope(RawDestroyWindowRequest payload) {
        super(payload);
    }

    @Override
    public int getSize() {
        // Eight bytes: the 4-byte X request header plus one 4-byte window id.
        return 8;
    }

    @Override 
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 4 bytes for the window id.
        XByteBuffer byteBuffer = out.need(4);
        writeBody(request, byteBuffer);
    }

    @Override
    public void encode(ForwarderClientState requestCache,
            SequenceNumberQueueEntry sequenceEntry, XEncodeBuffer out) {
        // Passes the held request to the static encoder, which also accepts bare payloads.
        encode(request, requestCache, sequenceEntry, out);
    }

}
