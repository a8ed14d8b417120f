/*
 * Handles the GetKeyboardControl request, which carries only a client index and a sequence number.
 * Each conversion creates a record from those two values and moves no body data. readBody and
 * decode consume nothing. writeBody and encode produce nothing. The size is the 4-byte header
 * alone. The static factory registers the class under the GET_KEYBOARD_CONTROL opcode so that
 * generic request handling can create, read, decode and translate it.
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
import com.meldavex.rx.xserver.clientconnector.request.RawGetKeyboardControlRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetKeyboardControlRequestEnvelope extends XRequestEnvelope<RawGetKeyboardControlRequest> {
    public static GetKeyboardControlRequestEnvelope create (final int clientIndex, final long sequenceNumber) {
        final RawGetKeyboardControlRequest request = new RawGetKeyboardControlRequest(clientIndex, sequenceNumber);
        return new GetKeyboardControlRequestEnvelope(request);
    }

    /**
     * Reads nothing from the buffer, because this request has no body after its header.
     */
    public static GetKeyboardControlRequestEnvelope readBody (final int clientIndex,
                                                              final long sequenceNumber,
                                                              final XByteBuffer buffer) throws ErrorException {

        final RawGetKeyboardControlRequest request = new RawGetKeyboardControlRequest(clientIndex, sequenceNumber);

        return new GetKeyboardControlRequestEnvelope(request);
    }

    /**
     * Has no fields to write, which keeps the body at zero bytes, as getSize and need(0) expect.
     */
    public static void writeBody (final RawGetKeyboardControlRequest request, final XByteBuffer buffer) {
    }

    /**
     * Reads no bits, mirroring the empty encode, so the decoder's position in the stream stays
     * unchanged for the next request.
     */
    public static GetKeyboardControlRequestEnvelope decode (final long sequenceNumber,
                                                            final SequenceNumberQueueEntry requestCache,
                                                            final ForwarderClientState clientCache,
                                                            final XDecodeBuffer buffer) {

        // The client index is taken from clientCache, and the sequence number is taken from the
        // caller.
        final RawGetKeyboardControlRequest request = new RawGetKeyboardControlRequest(clientCache.index, sequenceNumber);

        return new GetKeyboardControlRequestEnvelope(request);
    }

    public static void encode (final RawGetKeyboardControlRequest request,
                               final ForwarderClientState clientCache,
                               final SequenceNumberQueueEntry requestCache,
                               final XEncodeBuffer buffer) {
    }

    /**
     * Lets callers reach this request through its opcode alone. Every method either builds a
     * record or calls the static methods above.
     */
    public final static IRequestFactory<RawGetKeyboardControlRequest> factory = new IRequestFactory<RawGetKeyboardControlRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_KEYBOARD_CONTROL;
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
        public GetKeyboardControlRequestEnvelope create (final RawGetKeyboardControlRequest request) {
            return new GetKeyboardControlRequestEnvelope(request);
        }

        @Override
        public GetKeyboardControlRequestEnvelope readBody (int clientIndex,
                                                           long sequenceNumber,
                                                           byte detail,
                                                           int length,
                                                           XByteBuffer buffer) throws ErrorException {

            // The detail byte and the length are not passed on, since the static readBody needs
            // neither of them.
            return GetKeyboardControlRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GetKeyboardControlRequestEnvelope decode (final long sequenceNumber,
                                                         final SequenceNumberQueueEntry requestCache,
                                                         final ForwarderClientState clientCache,
                                                         final XDecodeBuffer buffer) {
            return GetKeyboardControlRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGetKeyboardControlRequest translate (final RawGetKeyboardControlRequest request, final ITranslator translator) {
            // Takes the client index and sequence number from the translator. Since the record
            // holds nothing else, no field of the incoming request is copied.
            return new RawGetKeyboardControlRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }
    };

    public GetKeyboardControlRequestEnvelope (final RawGetKeyboardControlRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // An empty body plus the 4-byte header gives 4 bytes.
        return 0 + 4;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> buffer) {
        // Reserves zero bytes, matching what the static writeBody writes.
        writeBody(this.request, buffer.need(0));
    }

    @Override
    public void encode(final ForwarderClientState clientCache,
                       final SequenceNumberQueueEntry requestCache,
                       final XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }
}
