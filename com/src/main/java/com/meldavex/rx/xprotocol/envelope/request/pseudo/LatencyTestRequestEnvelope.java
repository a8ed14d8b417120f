/*
 * Carries a latency-test pseudo request whose only payload is a 64-bit value named nanosSent,
 * either as a fixed 8-byte body or in the compressed bit stream. The pairs readBody/writeBody and
 * decode/encode mirror each other. The instance methods forward to the static ones with the
 * wrapped request, and the factory field offers the same operations under the LatencyTest minor
 * opcode. There is no window or other XID here, so no cache is consulted and translation passes
 * the request through unchanged.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawLatencyTestRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class LatencyTestRequestEnvelope extends XRequestEnvelope<RawLatencyTestRequest> {
    /**
     * nanosSent is stored exactly as given; nothing here reads a clock.
     */
    public static LatencyTestRequestEnvelope create(long nanosSent) {
        final RawLatencyTestRequest request = new RawLatencyTestRequest(nanosSent);
        return new LatencyTestRequestEnvelope(request);
    }

    public static LatencyTestRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
        // The whole body is one INT64, read into a signed long, so negative values round-trip too.
        final long nanosSent = buffer.getINT64();
        final RawLatencyTestRequest request = new RawLatencyTestRequest(nanosSent);
        return new LatencyTestRequestEnvelope(request);
    }
    public static void writeBody(final RawLatencyTestRequest request, XByteBuffer buffer) {
        buffer.putINT64(request.nanosSent);
    }

    public static LatencyTestRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Unlike the window-bearing envelopes, there is no flag bit and no cache argument: one
        // INT64 is the entire compressed payload.
        final long nanosSent = buffer.decodeINT64();
        final RawLatencyTestRequest request = new RawLatencyTestRequest(nanosSent);
        return new LatencyTestRequestEnvelope(request);
    }

    public static void encode(RawLatencyTestRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        // Must stay in step with decode, which expects just this one INT64.
        buffer.encodeINT64(request.nanosSent);
    }

    public LatencyTestRequestEnvelope(final RawLatencyTestRequest request) {
        super(request);
    }
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        // 12 counts 4 bytes more than the 8-byte timestamp body that writeBody reserves.
        return 12;
    }
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // need(8) asks for room for the single INT64 the static writeBody puts.
        final XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);

    }

    /**
     * Exposes this request type to opcode-driven code under PSEUDO_REQUEST and LatencyTest, with
     * no sequence number and no synchronous reply.
     */
    public static final IRequestFactory<RawLatencyTestRequest> factory =
            new IRequestFactory<RawLatencyTestRequest>() {
                @Override
                public OpCode getMajorOpCode() {
                    return OpCode.PSEUDO_REQUEST;
                }

                @Override
                public Enum getMinorOpCode() {
                    return PseudoRequestsOpCode.LatencyTest;
                }

                @Override
                public boolean hasSequenceNumber() {
                    return false;
                }

                @Override
                public boolean isSynchronous() {
                    return false;
                }

                @Override
                public LatencyTestRequestEnvelope create(RawLatencyTestRequest request) {
                    return new LatencyTestRequestEnvelope(request);
                }

                @Override
                public LatencyTestRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
                    // Header arguments are not consulted; the body is always the 8-byte timestamp.
                    return LatencyTestRequestEnvelope.readBody(buffer);
                }

                @Override
                public LatencyTestRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
                    // decode takes clientCache but reads only the timestamp from the buffer.
                    return LatencyTestRequestEnvelope.decode(clientCache, buffer);
                }

                @Override
                public RawLatencyTestRequest translate(final RawLatencyTestRequest request, final ITranslator translator) {
                    // Returns the same instance, since a timestamp holds no XIDs to remap.
                    return request;
                }
            };



}
