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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.request.RawGetKeyboardMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wrapper class for {@link RawGetKeyboardMappingRequest}
 * @see RawGetKeyboardMappingRequest
 */
public final class GetKeyboardMappingRequestEnvelope extends XRequestEnvelope<RawGetKeyboardMappingRequest> {
    
    /**
     * Factory for this request. It takes the major opcode GET_KEYBOARD_MAPPING with no minor
     * opcode, and the request carries a sequence number. Every body it reads, decodes or
     * translates keeps the same two fields, the first keycode and the count.
     */
    public static final IRequestFactory<RawGetKeyboardMappingRequest> factory = new IRequestFactory<RawGetKeyboardMappingRequest>(){

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_KEYBOARD_MAPPING;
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
        public GetKeyboardMappingRequestEnvelope create(RawGetKeyboardMappingRequest request) {
            return new GetKeyboardMappingRequestEnvelope(request);
        }

        @Override
        public GetKeyboardMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data,
                int requestLength, XByteBuffer buffer) throws ErrorException {
            // The data byte and requestLength go unused, because the body is always the fixed four
            // bytes that readBody consumes.
            return GetKeyboardMappingRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GetKeyboardMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GetKeyboardMappingRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGetKeyboardMappingRequest translate(RawGetKeyboardMappingRequest request, ITranslator translator) {
            // Only the client index and sequence number come from the translator. The first
            // keycode and count are plain values rather than XIDs, so they carry over unchanged.
            return new RawGetKeyboardMappingRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                    request.firstKeycode, request.count);
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }
    };
    
    /**
     * Utility method to construct an envelope
     * @see RawGetKeyboardMappingRequest
     */
    public static GetKeyboardMappingRequestEnvelope create(int clientIndex, long sequenceNumber, RawKEYCODE firstKeycode, int count) {
        RawGetKeyboardMappingRequest request = new RawGetKeyboardMappingRequest(clientIndex, sequenceNumber, firstKeycode, count);
        return new GetKeyboardMappingRequestEnvelope(request);
    }
    
    /**
     * Utility method to read data from constructing an object
     * @see RawGetKeyboardMappingRequest
     * @param sequenceNumber used to construct this object
     * @param buffer used to fill out fields
     * @return fully constructed <code>RawGetKeyboardMappingRequest</code> wrapped in an envelope
     */
    public static GetKeyboardMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // Body layout is the first keycode (CARD8), the count (CARD8), then two pad bytes, four
        // bytes in all. The read order must match writeBody.
        RawKEYCODE firstKeycode = new RawKEYCODE(buffer.getCARD8asByte());
        // The count is read as an unsigned byte, so it ranges from 0 to 255.
        int count = buffer.getCARD8asInt();
        // The pad bytes are skipped so the buffer ends after the full four-byte body.
        buffer.skipPAD8(2);
        RawGetKeyboardMappingRequest request = new RawGetKeyboardMappingRequest(clientIndex, sequenceNumber, firstKeycode, count);
        return new GetKeyboardMappingRequestEnvelope(request);
    }

    /**
     * Utility method to write data from an <code>RawGetKeyboardMappingRequest</code> object
     * @param request to use to write out body
     * @param buffer buffer to write into
     */
    public static void writeBody(RawGetKeyboardMappingRequest request, XByteBuffer buffer) {
        // Writes the same four bytes readBody reads, padding included. Both getSize and need(4) in
        // writeBody(OutputBuffer) depend on this length.
        buffer.putCARD8asByte(request.firstKeycode.value);
        buffer.putCARD8asInt(request.count);
        buffer.putPAD8(2);
    }
    
    /**
     * Utility method to decode data to reconstruct a <code>RawGetKeyboardMappingRequest</code> object
     * @param sequenceNumber used to construct this object
     * @param requestCache cache corresponding to sequence number
     * @param clientCache client cache state used to decode
     * @param buffer used to fill out fields
     * @return fully constructed <code>RawGetKeyboardMappingRequest</code> wrapped in an envelope
     */
    public static GetKeyboardMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Each field is decoded from its own 8-bit byte cache, looked up by field name, in the
        // order encode writes them. Changing a key, a width or the order on only one side leaves
        // the encoder and decoder caches out of step. The pad bytes are never sent in compressed
        // form.
        RawKEYCODE firstKeycode = new RawKEYCODE(buffer.decodeCARD8asByte(
                clientCache.requestCache.getByteCache("RawGetKeyboardMappingRequest.firstKeycode.value", 8), 8));
        int count = buffer.decodeCARD8asInt(
                clientCache.requestCache.getByteCache("RawGetKeyboardMappingRequest.count", 8), 8);
        RawGetKeyboardMappingRequest request = new RawGetKeyboardMappingRequest(clientCache.index, sequenceNumber, firstKeycode, count);
        return new GetKeyboardMappingRequestEnvelope(request);
    }
    
    /**
     * Encodes a <code>RawGetKeyboardMappingRequest</code> into a compressed buffer 
     * @param request to use to write out body
     * @param clientCache used to hold the states of the client's caches
     * @param requestCache corresponding to sequence number
     * @param buffer buffer to write into 
     */
    public static void encode(RawGetKeyboardMappingRequest request,  ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Mirror of decode, using the same keys, the same 8-bit widths and the same order. The pad
        // bytes are omitted because writeBody regenerates them.
        buffer.encodeCARD8asByte(request.firstKeycode.value,
                clientCache.requestCache.getByteCache("RawGetKeyboardMappingRequest.firstKeycode.value", 8), 8);
        buffer.encodeCARD8asInt(request.count,
                clientCache.requestCache.getByteCache("RawGetKeyboardMappingRequest.count", 8), 8);
    }
    
    /**
     * Constructor that takes in a specific <code>RawGetKeyboardMappingRequest</code>
     * or derived one
     * @see RawGetKeyboardMappingRequest
     * @param request request to wrap
     */
    public GetKeyboardMappingRequestEnvelope(RawGetKeyboardMappingRequest request) {
        super(request);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isSynchronous() {
        // Gives the same answer as factory.isSynchronous(), so the envelope and its factory
        // describe the request alike.
        return true;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getSize() {
        // Whole request size is the 4-byte request header plus the 4-byte body, so 4 + 4 = 8. This
        // is four more than writeBody reserves.
        return 8;
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the four body bytes that the static writeBody fills.
        XByteBuffer buffer = output.need(4);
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
