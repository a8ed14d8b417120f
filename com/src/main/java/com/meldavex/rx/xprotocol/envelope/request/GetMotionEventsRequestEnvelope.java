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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawGetMotionEventsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for a request whose body is a window XID and two timestamps. Only the window is mapped
 * through the translator.
 */
public final class GetMotionEventsRequestEnvelope extends XRequestEnvelope<RawGetMotionEventsRequest> {
    public static final IRequestFactory<RawGetMotionEventsRequest> factory = new IRequestFactory<RawGetMotionEventsRequest>(){

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_MOTION_EVENTS;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public GetMotionEventsRequestEnvelope create(RawGetMotionEventsRequest request) {
            return new GetMotionEventsRequestEnvelope(request);
        }

        @Override
        public GetMotionEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data,
                int requestLength, XByteBuffer buffer) throws ErrorException {
            // The data byte and requestLength go unused, because the body always has a fixed
            // twelve-byte layout.
            return GetMotionEventsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GetMotionEventsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GetMotionEventsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGetMotionEventsRequest translate(RawGetMotionEventsRequest request, ITranslator translator) {
            // The window is a resource ID, so it goes through translateXID. The start and stop
            // times are copied unchanged.
            int translatedWindow = translator.translateXID(request.windowID.xid);
            RawWINDOW windowID = new RawWINDOW(translatedWindow);
            return new RawGetMotionEventsRequest(translator.getClientIndex(), translator.getSequenceNumber(), windowID,
                    request.startTime, request.stopTime);
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }

    };

    /**
     * Utility method to construct an envelope
     * @see RawGetMotionEventsRequest
     */
    public static GetMotionEventsRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW windowID,
            RawTIMESTAMP startTime, RawTIMESTAMP stopTime) {
        RawGetMotionEventsRequest request = new RawGetMotionEventsRequest(clientIndex, sequenceNumber, windowID, startTime,
                stopTime);
        return new GetMotionEventsRequestEnvelope(request);
    }

    /**
     * Utility method to read data from constructing an object
     * @see RawGetMotionEventsRequest
     * @param sequenceNumber used to construct this object
     * @param buffer used to fill out fields
     * @return fully constructed <code>RawGetMotionEventsRequest</code> wrapped in an envelope
     */
    public static GetMotionEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // Body layout is window, start time and stop time, each a CARD32, twelve bytes in all. The
        // read order must match writeBody.
        RawWINDOW windowID = new RawWINDOW(buffer.getCARD32asInt());
        RawTIMESTAMP startTime = new RawTIMESTAMP(buffer.getCARD32asInt());
        RawTIMESTAMP stopTime = new RawTIMESTAMP(buffer.getCARD32asInt());
        RawGetMotionEventsRequest request = new RawGetMotionEventsRequest(clientIndex, sequenceNumber, windowID, startTime,
                stopTime);
        return new GetMotionEventsRequestEnvelope(request);
    }

    /**
     * Utility method to write data from an <code>RawGetMotionEventsRequest</code> object
     * @param request to use to write out body
     * @param buffer buffer to write into
     */
    public static void writeBody(RawGetMotionEventsRequest request, XByteBuffer buffer) {
        // Writes the same three CARD32 values in the order readBody reads them.
        buffer.putCARD32asInt(request.windowID.xid);
        buffer.putCARD32asInt(request.startTime.value);
        buffer.putCARD32asInt(request.stopTime.value);
    }

    /**
     * Utility method to decode data to reconstruct a <code>RawGetMotionEventsRequest</code> object
     * @param sequenceNumber used to construct this object
     * @param requestCache cache corresponding to sequence number
     * @param clientCache client cache state used to decode
     * @param buffer used to fill out fields
     * @return fully constructed <code>RawGetMotionEventsRequest</code> wrapped in an envelope
     */
    public static GetMotionEventsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        //windowID
        int windowID = buffer.readLowOrderNBits(1) == 1 ?  
                buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : 
                buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        //startTime
        RawTIMESTAMP startTime = new RawTIMESTAMP(
                buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32));
        //stopTime
        RawTIMESTAMP stopTime =  new RawTIMESTAMP(
                buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32));

        // The window is preceded by a one-bit flag. A flag of 1 means a full 32-bit value follows,
        // and 0 means 29 bits, because the top three bits were zero. Both timestamps share
        // timestampCache, so the start time must be decoded before the stop time, the same order
        // encode uses.
        return create(clientCache.index, sequenceNumber, new RawWINDOW(windowID), startTime, stopTime);
    }
    
    /**
     * Encodes a <code>RawGetMotionEventsRequest</code> into a compressed buffer 
     * @param request to use to write out body
     * @param clientCache used to hold the states of the client's caches
     * @param requestCache corresponding to sequence number
     * @param buffer buffer to write into 
     */
    public static void encode(RawGetMotionEventsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        //windowID
        if((request.windowID.xid & 0b11100000000000000000000000000000) != 0) {
            // At least one of the top three bits is set, so the encoder writes flag 1 and then all
            // 32 bits. For example, 0x20000000 has bit 29 set and takes this branch.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.windowID.xid, clientCache.requestCache.windowCache, 32);
        } else {
            // The top three bits are clear, so the XID fits in 29 bits. The encoder writes flag 0
            // and saves three bits; 0x00400001 takes this branch. Both branches update the same
            // windowCache.
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.windowID.xid, clientCache.requestCache.windowCache, 29);
        }
        //startTime
        buffer.encodeCARD32asInt(request.startTime.value, clientCache.requestCache.commonCache.timestampCache, 32);
        //stopTime
        buffer.encodeCARD32asInt(request.stopTime.value, clientCache.requestCache.commonCache.timestampCache, 32);
    }
    
    /**
     * Constructor that takes in a specific <code>RawGetMotionEventsRequest</code>
     * or derived one
     * @see RawGetMotionEventsRequest
     * @param request request to wrap
     */
    public GetMotionEventsRequestEnvelope(RawGetMotionEventsRequest request) {
        super(request);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isSynchronous() {
        // Gives the same answer as factory.isSynchronous().
        return true;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getSize() {
        // Four-byte header plus the twelve-byte body, so 4 * 4 = 16.
        return 4 * 4;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Three CARD32 fields make 3 * 4 = 12 bytes, which the static writeBody fills exactly.
        XByteBuffer buffer = output.need(3 * 4);
        writeBody(request, buffer);
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
