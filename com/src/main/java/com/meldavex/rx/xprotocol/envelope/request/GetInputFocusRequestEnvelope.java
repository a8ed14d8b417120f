/*
 * Handles the GetInputFocus request, which has no fields beyond its client index and sequence
 * number. Every path, whether building, reading, decoding or translating, just creates a record
 * from those two values. No path reads or writes any body bytes or stream bits. The size is the
 * 4-byte header alone. The static factory lets generic request handling reach this class through
 * the GET_INPUT_FOCUS opcode.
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
import com.meldavex.rx.xserver.clientconnector.request.RawGetInputFocusRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetInputFocusRequestEnvelope extends XRequestEnvelope<RawGetInputFocusRequest> {
    public static GetInputFocusRequestEnvelope create (final int clientIndex, final long sequenceNumber) {
        final RawGetInputFocusRequest request = new RawGetInputFocusRequest(clientIndex, sequenceNumber);
        return new GetInputFocusRequestEnvelope(request);
    }

    /**
     * Leaves the buffer untouched, because no body bytes follow the header for this request.
     */
    public static GetInputFocusRequestEnvelope readBody (final int clientIndex,
                                                         final long sequenceNumber,
                                                         final XByteBuffer buffer) throws ErrorException {

        final RawGetInputFocusRequest request = new RawGetInputFocusRequest(clientIndex, sequenceNumber);

        return new GetInputFocusRequestEnvelope(request);
    }

    /**
     * Empty on purpose to match readBody, which reads nothing, so the wire body stays zero bytes
     * long.
     */
    public static void writeBody (final RawGetInputFocusRequest request, final XByteBuffer buffer) {
    }

    /**
     * Consumes no bits, matching the empty encode. Reading anything here would shift the stream
     * for the requests that follow.
     */
    public static GetInputFocusRequestEnvelope decode (final long sequenceNumber,
                                                       final SequenceNumberQueueEntry requestCache,
                                                       final ForwarderClientState clientCache,
                                                       final XDecodeBuffer buffer) {

        // The client index comes from clientCache rather than from the stream.
        final RawGetInputFocusRequest request = new RawGetInputFocusRequest(clientCache.index, sequenceNumber);

        return new GetInputFocusRequestEnvelope(request);
    }

    public static void encode (final RawGetInputFocusRequest request,
                               final ForwarderClientState clientCache,
                               final SequenceNumberQueueEntry requestCache,
                               final XEncodeBuffer buffer) {
    }

    /**
     * Exposes this request to generic handling by opcode. Every method delegates to the static
     * methods or builds a fresh record.
     */
    public final static IRequestFactory<RawGetInputFocusRequest> factory = new IRequestFactory<RawGetInputFocusRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_INPUT_FOCUS;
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
            return true;
        }

        @Override
        public GetInputFocusRequestEnvelope create (final RawGetInputFocusRequest request) {
            return new GetInputFocusRequestEnvelope(request);
        }

        @Override
        public GetInputFocusRequestEnvelope readBody (int clientIndex,
                                                      long sequenceNumber,
                                                      byte detail,
                                                      int length,
                                                      XByteBuffer buffer) throws ErrorException {

            // The detail byte and the length are ignored, since this request carries no data in
            // either.
            return GetInputFocusRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GetInputFocusRequestEnvelope decode (final long sequenceNumber,
                                                    final SequenceNumberQueueEntry requestCache,
                                                    final ForwarderClientState clientCache,
                                                    final XDecodeBuffer buffer) {
            return GetInputFocusRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGetInputFocusRequest translate (final RawGetInputFocusRequest request, final ITranslator translator) {
            // Builds the new record from the translator's client index and sequence number alone.
            // The constructor takes only these two values, so nothing from the old request is
            // carried over.
            return new RawGetInputFocusRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }
    };

    public GetInputFocusRequestEnvelope (final RawGetInputFocusRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // No body bytes plus the 4-byte header gives 4 bytes.
        return 0 + 4;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> buffer) {
        // Asks for zero bytes, which matches the empty static writeBody.
        writeBody(this.request, buffer.need(0));
    }

    @Override
    public void encode(final ForwarderClientState clientCache,
                       final SequenceNumberQueueEntry requestCache,
                       final XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }
}
