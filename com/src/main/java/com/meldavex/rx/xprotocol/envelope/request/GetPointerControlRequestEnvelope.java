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
import com.meldavex.rx.xserver.clientconnector.request.RawGetPointerControlRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wrapper class for {@link RawGetPointerControlRequest}
 * @see RawGetPointerControlRequest
 */
public final class GetPointerControlRequestEnvelope extends XRequestEnvelope<RawGetPointerControlRequest> {
    /**
     * Factory for a header-only request. There is no body to read, write, encode or decode, and
     * translation only changes the numbering.
     */
    public static final IRequestFactory<RawGetPointerControlRequest> factory = new IRequestFactory<RawGetPointerControlRequest>(){

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_POINTER_CONTROL;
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
        public GetPointerControlRequestEnvelope create(RawGetPointerControlRequest request) {
            return new GetPointerControlRequestEnvelope(request);
        }

        @Override
        public GetPointerControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int requestLength, XByteBuffer buffer) throws ErrorException {
            // The data byte and requestLength are ignored. Nothing follows the header, so buffer
            // is never read.
            return GetPointerControlRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GetPointerControlRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GetPointerControlRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGetPointerControlRequest translate(RawGetPointerControlRequest request, ITranslator translator) {
            // Only the client index and sequence number change during translation, because there
            // are no XIDs to map.
            return new RawGetPointerControlRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }
    };
    
    /**
     * Utility method to construct an envelope
     * @see RawGetPointerControlRequest
     */
    public static GetPointerControlRequestEnvelope create(int clientIndex, long sequenceNumber) {
        RawGetPointerControlRequest request = new RawGetPointerControlRequest(clientIndex, sequenceNumber);
        return new GetPointerControlRequestEnvelope(request);
    }

    /**
     * Utility method to read data from constructing an object
     * @see RawGetPointerControlRequest
     * @param sequenceNumber sequence number used to construct this object
     * @param buffer used to fill out fields
     * @return fully constructed <code>RawGetPointerControlRequest</code> wrapped in an envelope
     */
    public static GetPointerControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // There are no fields to read, so the envelope holds only the client index and the
        // sequence number.
        RawGetPointerControlRequest request = new RawGetPointerControlRequest(clientIndex, sequenceNumber);
        return new GetPointerControlRequestEnvelope(request);
    }

    /**
     * Utility method to write data from an <code>RawGetPointerControlRequest</code> object
     * @param request to use to write out body
     * @param buffer buffer to write into
     */
    public static void writeBody(RawGetPointerControlRequest request, XByteBuffer buffer) {
        // do nothing
    }
    
    /**
     * Utility method to decode data to reconstruct a <code>RawGetPointerControlRequest</code> object
     * @param sequenceNumber used to construct this object
     * @param requestCache cache corresponding to sequence number
     * @param clientCache client cache state used to decode
     * @param buffer used to fill out fields
     * @return fully constructed <code>RawGetPointerControlRequest</code> wrapped in an envelope
     */
    public static GetPointerControlRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Reads nothing, because encode writes nothing. If a field is ever added, the two methods
        // must gain it together and in the same order.
        RawGetPointerControlRequest request = new RawGetPointerControlRequest(clientCache.index, sequenceNumber);
        return new GetPointerControlRequestEnvelope(request); 
    }
    
    /**
     * Encodes a <code>RawGetPointerControlRequest</code> into a compressed buffer 
     * @param request to use to write out body
     * @param clientCache used to hold the states of the client's caches
     * @param requestCache corresponding to sequence number
     * @param buffer buffer to write into 
     */
    public static void encode(RawGetPointerControlRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // do nothing
    }
    
    /**
     * Constructor that takes in a specific <code>RawGetPointerControlRequest</code>
     * or derived one
     * @see RawGetPointerControlRequest
     * @param request request to wrap
     */
    public GetPointerControlRequestEnvelope(RawGetPointerControlRequest request) {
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
        // Only the four-byte header, because the body is empty.
        return 4;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // need(0) matches the empty static writeBody, and getSize already counts the header.
        XByteBuffer buffer = output.need(0);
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
