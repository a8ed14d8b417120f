/*
 * Wraps an X DeleteProperty request, which carries a window id and a property atom, and converts
 * it between three forms. readBody and writeBody handle the plain wire bytes. decode and encode
 * handle a compressed bit stream that uses the per-client caches in ForwarderClientState. The
 * factory's translate produces a replayed copy. The static factory gives dispatch code access to
 * all of this for the DELETE_PROPERTY opcode, and the instance writeBody and encode pass the held
 * request to the static versions. encode and decode read the stream in sequence, so they must
 * handle the fields in the same order, with the same caches and bit widths.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawDeletePropertyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class DeletePropertyRequestEnvelope extends XRequestEnvelope<RawDeletePropertyRequest> {
    /**
     * Describes the request as having no minor opcode, carrying a sequence number and not being
     * synchronous, and sends parsing, decompression and translation to the static methods below.
     */
    public static final IRequestFactory<RawDeletePropertyRequest> factory = new IRequestFactory<RawDeletePropertyRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.DELETE_PROPERTY;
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
        public DeletePropertyRequestEnvelope create(RawDeletePropertyRequest request) {
            return new DeletePropertyRequestEnvelope(request);
        }

        @Override
        public DeletePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
                int requestLength, XByteBuffer in) throws ErrorException {
            // The detail byte and request length are not passed on, because the body is always
            // read as exactly two CARD32 fields.
            return DeletePropertyRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public DeletePropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceEntry,
                ForwarderClientState requestCache, final XDecodeBuffer in) {
            return DeletePropertyRequestEnvelope.decode(sequenceNumber, sequenceEntry, requestCache, in);
        }

        @Override
        public RawDeletePropertyRequest translate(RawDeletePropertyRequest request, ITranslator translator) {
            // The window id and the atom are mapped separately through the translator. The rebuilt
            // request takes its client index and sequence number from the translator, not from the
            // input request.
            int translatedWindowID = translator.translateXID(request.windowID.xid);
            RawWINDOW translatedWINDOW = new RawWINDOW(translatedWindowID);
            int translatedAtom = translator.translateAtom(request.propertyID.value);
            RawATOM translatedATOM = new RawATOM(translatedAtom);;
            return new RawDeletePropertyRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedWINDOW, translatedATOM);             
        }
    };
    
    public static DeletePropertyRequestEnvelope create(
            int clientIndex, long sequenceNumber, RawWINDOW windowID, RawATOM atomID) {
        RawDeletePropertyRequest payload = new RawDeletePropertyRequest(
                clientIndex, sequenceNumber, windowID, atomID);
        return new DeletePropertyRequestEnvelope(payload);
    }
    
    public static DeletePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in)
        throws ErrorException {
        // On the wire the window comes first and the property atom second, and writeBody writes
        // them in the same order.
        int windowIDValue = in.getCARD32asInt();
        RawWINDOW windowID = new RawWINDOW(windowIDValue);
        int propertyIDValue = in.getCARD32asInt();
        RawATOM propertyID = new RawATOM(propertyIDValue);
        
        RawDeletePropertyRequest payload = new RawDeletePropertyRequest(
                clientIndex, sequenceNumber, windowID, propertyID);
        return new DeletePropertyRequestEnvelope(payload);
    }
    
    public static void writeBody(RawDeletePropertyRequest payload, XByteBuffer out) {
        out.putCARD32asInt(payload.windowID.xid);
        out.putCARD32asInt(payload.propertyID.value);
    }

    public static DeletePropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceEntry,
            ForwarderClientState requestCache, XDecodeBuffer in) {

        int windowValue;
        // The flag bit that encode wrote picks the width: 1 means the id was sent in 32 bits, 0
        // means it was sent in 29 bits. Both branches share windowCache.
        if (in.readLowOrderNBits(1) == 1) {
            windowValue = in.decodeCARD32asInt(requestCache.requestCache.windowCache, 32);
        } else {
            windowValue = in.decodeCARD32asInt(requestCache.requestCache.windowCache, 29);
        }
        RawWINDOW windowID = new RawWINDOW(windowValue);
        
        // Must use the same cache key and arguments as encode, so that both ends update and look
        // up the same atom cache.
        int atomValue = in.decodeCARD32asInt(requestCache.requestCache.getIntCache("RawDeletePropertyRequest.propertyID.value", 0, 7), 32, 7);
        RawATOM atomID = new RawATOM(atomValue); 
        
        RawDeletePropertyRequest payload = new RawDeletePropertyRequest(
                requestCache.index, sequenceNumber, windowID, atomID);
        return new DeletePropertyRequestEnvelope(payload);
    }
    
    public static void encode(RawDeletePropertyRequest payload,
            ForwarderClientState requestCache, SequenceNumberQueueEntry sequenceEntry, XEncodeBuffer out) {
        
        int windowValue = payload.windowID.xid;
        // For example, 0x00400001 & 0xe0000000 is 0, so a 0 flag and 29 bits are written.
        // 0x20000000, or any negative int, has a top bit set and takes the 32-bit branch.
        if ((windowValue & 0xe0000000) != 0) {
            // ids using any of the top three bits need the full 32 bits
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(windowValue, requestCache.requestCache.windowCache, 32);
        } else {
            out.writeLowOrderNBits(0, 1);
            out.encodeCARD32asInt(windowValue, requestCache.requestCache.windowCache, 29);
        }
        // The atom is written after the window, matching the order in which decode reads them.
        out.encodeCARD32asInt(payload.propertyID.value, requestCache.requestCache.getIntCache("RawDeletePropertyRequest.propertyID.value", 0, 7), 32, 7);
    }

    public DeletePropertyRequestEnvelope(RawDeletePropertyRequest payload) {
        super(payload);
    }

    @Override
    public int getSize() {
        // Twelve bytes in all: the 8 body bytes from writeBody plus the 4-byte X request header.
        return 12;
    }

    @Override 
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 8 bytes that the two CARD32 fields need before writing them.
        XByteBuffer byteBuffer = out.need(8);
        writeBody(request, byteBuffer);
    }

    @Override
    public void encode(ForwarderClientState requestCache,
            SequenceNumberQueueEntry sequenceEntry, XEncodeBuffer out) {
        // Hands the held request to the static encoder, which also accepts bare payloads.
        encode(request, requestCache, sequenceEntry, out);
    }

}
