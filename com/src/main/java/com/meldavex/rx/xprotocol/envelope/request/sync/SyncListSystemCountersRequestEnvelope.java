/*
 * Carries the SYNC ListSystemCounters request, which has no body beyond the request header,
 * between its wire form, a compressed stream and replay. The static factory ties the SYNC major
 * opcode and the SyncListSystemCounters minor opcode to the static readBody, decode and translate
 * methods. The instance methods forward the wrapped request to the static writeBody and encode.
 * Because the request has no fields, reading, writing, encoding and decoding touch no bytes at
 * all. The request is rebuilt from the client index and sequence number alone.
 */
package com.meldavex.rx.xprotocol.envelope.request.sync;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncListSystemCountersRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the SYNC ListSystemCounters request.
 */
public final class SyncListSystemCountersRequestEnvelope extends XRequestEnvelope<RawSyncListSystemCountersRequest> {

    /**
     * Create the facrory implementation.
     */
    public static final IRequestFactory<RawSyncListSystemCountersRequest> factory = new IRequestFactory<RawSyncListSystemCountersRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        @Override
        public Enum getMinorOpCode() {
            return SyncOpCode.SyncListSystemCounters;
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
        public SyncListSystemCountersRequestEnvelope create(final RawSyncListSystemCountersRequest request) {
            return new SyncListSystemCountersRequestEnvelope(request);
        }

        @Override
        public SyncListSystemCountersRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int bodyLength, final XByteBuffer in) throws ErrorException {
            return SyncListSystemCountersRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public SyncListSystemCountersRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer in) {
            return SyncListSystemCountersRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
        }

        @Override
        public RawSyncListSystemCountersRequest translate(final RawSyncListSystemCountersRequest request, final ITranslator translator) {
            // With no fields to carry over, translation takes nothing from the recorded request
            // and builds a fresh one from the translator's client index and sequence number.
            return new RawSyncListSystemCountersRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }
    };

    /**
     * Create a new RawSyncListSystemCountersRequest object
     */
    public static SyncListSystemCountersRequestEnvelope create(final int clientIndex, final long sequenceNumber) {
        // Only the client index and sequence number are needed, since the request has no other
        // fields.
        final RawSyncListSystemCountersRequest rawSyncListSystemCountersRequest = new RawSyncListSystemCountersRequest(clientIndex, sequenceNumber);
        return new SyncListSystemCountersRequestEnvelope(rawSyncListSystemCountersRequest);
    }

    /**
     * Read all values from the buffer.
     */
    public static SyncListSystemCountersRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer in) throws ErrorException {
        // Nothing is read from the buffer: there is no body, so its position stays where it was
        // when readBody was called.
        final RawSyncListSystemCountersRequest rawSyncListSystemCountersRequest = new RawSyncListSystemCountersRequest(clientIndex, sequenceNumber);
        return new SyncListSystemCountersRequestEnvelope(rawSyncListSystemCountersRequest);
    }

    /**
     * Write all values to the buffer.
     */
    public static void writeBody(final RawSyncListSystemCountersRequest request, final XByteBuffer out) {
    }

    /**
     * Decode the next transmission from the client to the X11 server.
     */
    public static SyncListSystemCountersRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer in) {

        // The compressed stream holds no bits for this request, so nothing is consumed from the
        // buffer; the client index comes from the client state and the sequence number from the
        // caller.
        final RawSyncListSystemCountersRequest rawSyncListSystemCountersRequest = new RawSyncListSystemCountersRequest(clientCache.index, sequenceNumber);

        return new SyncListSystemCountersRequestEnvelope(rawSyncListSystemCountersRequest);
    }

    /**
     * Encode the next transmission from the client to the X11 server.
     */
    public static void encode(final RawSyncListSystemCountersRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer out) {
    }

    /**
     * Wraps the given request.
     */
    public SyncListSystemCountersRequestEnvelope(final RawSyncListSystemCountersRequest request) {
        super(request);
    }

    /**
     * Synchronous
     */
    @Override
    public boolean isSynchronous() {
        // This agrees with the factory's isSynchronous, so the envelope and its factory give the
        // same answer.
        return true;
    }

    /**
     * Calc size before writing
     * 
     * @return the calculate number of bytes this envelope represents
     */
    @Override
    public int getSize() {
        // The 4 bytes are the X11 request header alone; with no body this is the smallest size an
        // X11 request can have.
        return 4;
    }

    /**
     * Write the body of this envelope to the buffer
     * 
     * @param outputBuffer the buffer to write to
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> outputBuffer) {

        // The body is empty, so no room is requested; the static writeBody that follows writes
        // nothing into the returned buffer.
        final XByteBuffer out = outputBuffer.need(0);
        writeBody(request, out);
    }

    /**
     * Encode the next transmission from the client to the X11 server.
     */
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer out) {
        // The static encode writes no bits, so the compressed stream gains nothing for this
        // request, and decode reads nothing back.
        encode(request, clientCache, requestCache, out);
    }

}
