/*
 * Wraps a GetPointerMapping request, which carries only the client index and sequence number and
 * has no body of its own. The static readBody, writeBody, decode and encode methods read or write
 * nothing. The factory object gives generic request-handling code a way to map the
 * GET_POINTER_MAPPING opcode to these static methods. The instance overrides delegate to the
 * statics, so the buffer and stream forms stay in step.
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
import com.meldavex.rx.xserver.clientconnector.request.RawGetPointerMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetPointerMappingRequestEnvelope extends XRequestEnvelope<RawGetPointerMappingRequest> {

    public static GetPointerMappingRequestEnvelope create(int clientIndex, long sequenceNumber) {
        RawGetPointerMappingRequest request = new RawGetPointerMappingRequest(clientIndex, sequenceNumber);
        return new GetPointerMappingRequestEnvelope(request);
    }

    /**
     * The buffer is ignored: no bytes are consumed, because there is no body to read, and the
     * buffer position is left unchanged.
     */
    public static GetPointerMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buf) throws ErrorException {
        final RawGetPointerMappingRequest request = new RawGetPointerMappingRequest(clientIndex, sequenceNumber);
        return new GetPointerMappingRequestEnvelope(request);
    }

    /**
     * Intentionally empty, matching readBody, which reads nothing; writing any bytes here would
     * make readBody on the receiving side fall out of step.
     */
    public static void writeBody(final RawGetPointerMappingRequest request, final XByteBuffer buf) {
    }

    /**
     * Reads no bits from inBuffer and touches no cache, so encode must likewise emit nothing; the
     * two must stay mirror images for the following requests in the compressed stream to line up.
     */
    public static GetPointerMappingRequestEnvelope decode(long seqNumber, SequenceNumberQueueEntry reqCache, ForwarderClientState clientCache, XDecodeBuffer inBuffer) {
        // Create the request.
        RawGetPointerMappingRequest request = new RawGetPointerMappingRequest(clientCache.index, seqNumber);

        // Create the envelope.
        return new GetPointerMappingRequestEnvelope(request);
    }

    public static void encode(RawGetPointerMappingRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer outBuffer) {
    }

    /**
     * Shared, stateless factory; its readBody discards the header's detail and length values
     * because this request uses neither.
     */
    public static final IRequestFactory<RawGetPointerMappingRequest> factory = new IRequestFactory<RawGetPointerMappingRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.GET_POINTER_MAPPING;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public GetPointerMappingRequestEnvelope create(RawGetPointerMappingRequest request) {
            return new GetPointerMappingRequestEnvelope(request);
        }

        public GetPointerMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buf) throws ErrorException {
            return GetPointerMappingRequestEnvelope.readBody(clientIndex, sequenceNumber, buf);
        }

        public GetPointerMappingRequestEnvelope decode(long seqNumber, SequenceNumberQueueEntry reqCache, ForwarderClientState clientCache, XDecodeBuffer inBuffer) {
            return GetPointerMappingRequestEnvelope.decode(seqNumber, reqCache, clientCache, inBuffer);
        }

        // Only the client index and sequence number need remapping, and both are taken from the
        // translator; the original request contributes nothing.
        public RawGetPointerMappingRequest translate(RawGetPointerMappingRequest request, ITranslator translator) {
            return new RawGetPointerMappingRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }
    };

    public GetPointerMappingRequestEnvelope(RawGetPointerMappingRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // The full request is just the 4-byte header, consistent with writeBody requesting 0
        // further bytes.
        return 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
        // Zero bytes are requested because the body is empty; the static writeBody is still called
        // so all envelopes follow the same path.
        final XByteBuffer buf = outBuffer.need(0);

        writeBody(request, buf);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer outBuffer) {
        encode(request, clientCache, requestCache, outBuffer);
    }
}
