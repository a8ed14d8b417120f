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
import com.meldavex.rx.xserver.clientconnector.request.RawGetModifierMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wrapper class for {@link RawGetModifierMappingRequest}
 * @see RawGetModifierMappingRequest
 */
public final class GetModifierMappingRequestEnvelope extends XRequestEnvelope<RawGetModifierMappingRequest> {
    /**
     * Factory for a request that carries nothing beyond its header. readBody, decode and encode
     * move no body bytes, and translate only renumbers the request.
     */
    public static final IRequestFactory<RawGetModifierMappingRequest> factory = new IRequestFactory<RawGetModifierMappingRequest>(){

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_MODIFIER_MAPPING;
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
        public GetModifierMappingRequestEnvelope create(RawGetModifierMappingRequest request) {
            return new GetModifierMappingRequestEnvelope(request);
        }

        @Override
        public GetModifierMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data,
                int requestLength, XByteBuffer buffer) throws ErrorException {
            // There is no body to read. The data byte and requestLength are ignored, and the
            // buffer is left untouched.
            return GetModifierMappingRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GetModifierMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GetModifierMappingRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGetModifierMappingRequest translate(RawGetModifierMappingRequest request, ITranslator translator) {
            // Nothing to translate except the client index and sequence number, which come from
            // the translator.
            return new RawGetModifierMappingRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }
    };
    
    /**
     * Utility method to construct an envelope
     * @see RawGetModifierMappingRequest
     */
    public static GetModifierMappingRequestEnvelope create(int clientIndex, long sequenceNumber) {
        RawGetModifierMappingRequest request = new RawGetModifierMappingRequest(clientIndex, sequenceNumber);
        return new GetModifierMappingRequestEnvelope(request);
    }

    /**
     * Utility method to read data from constructing an object
     * @see RawGetModifierMappingRequest
     * @param sequenceNumber sequence number used to construct this object
     * @param buffer used to fill out fields
     * @return fully constructed <code>RawGetModifierMappingRequest</code> wrapped in an envelope
     */
    public static GetModifierMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // The request has no fields after the header, so nothing is consumed from buffer.
        RawGetModifierMappingRequest request = new RawGetModifierMappingRequest(clientIndex, sequenceNumber);
        return new GetModifierMappingRequestEnvelope(request);
    }

    /**
     * Utility method to write data from an <code>RawGetModifierMappingRequest</code> object
     * @param request to use to write out body
     * @param buffer buffer to write into
     */
    public static void writeBody(RawGetModifierMappingRequest request, XByteBuffer buffer) {
        // do nothing
    }

    /**
     * Utility method to decode data to reconstruct a <code>RawGetModifierMappingRequest</code> object
     * @param sequenceNumber used to construct this object
     * @param requestCache cache corresponding to sequence number
     * @param clientCache client cache state used to decode
     * @param buffer used to fill out fields
     * @return fully constructed <code>RawGetModifierMappingRequest</code> wrapped in an envelope
     */
    public static GetModifierMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Nothing is read from the compressed buffer, which matches encode writing nothing. Any
        // field added here needs the same field in encode, in the same order, or later decoding
        // falls out of step.
        RawGetModifierMappingRequest request = new RawGetModifierMappingRequest(clientCache.index, sequenceNumber);
        return new GetModifierMappingRequestEnvelope(request); 
    }
    
    /**
     * Encodes a <code>RawGetModifierMappingRequest</code> into a compressed buffer 
     * @param request to use to write out body
     * @param clientCache used to hold the states of the client's caches
     * @param requestCache corresponding to sequence number
     * @param buffer buffer to write into 
     */
    public static void encode(RawGetModifierMappingRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // do nothing
    }

    /**
     * Constructor that takes in a specific <code>RawGetModifierMappingRequest</code>
     * or derived one
     * @see RawGetModifierMappingRequest
     * @param request request to wrap
     */
    public GetModifierMappingRequestEnvelope(RawGetModifierMappingRequest request) {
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
        // Header only, four bytes with no body. This is the 4 + 0 pattern, where the body part
        // equals what writeBody reserves.
        return 4;
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // need(0) reserves no space, which matches the empty static writeBody.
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
