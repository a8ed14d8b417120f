/*
 * Carries the SYNC Initialize request, whose body is a major and a minor version byte followed by
 * two pad bytes, between its wire form, a compressed stream and replay. The static factory ties
 * the SYNC major opcode and the SyncInitialize minor opcode to the static readBody, decode and
 * translate methods. The instance methods hand the wrapped request to the static writeBody and
 * encode. readBody and writeBody mirror each other byte for byte. decode must pull the two
 * versions from the same byte caches in the ForwarderClientState, in the same order, that encode
 * fed.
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
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncInitializeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the SYNC Initialize request.
 */
public final class SyncInitializeRequestEnvelope extends XRequestEnvelope<RawSyncInitializeRequest> {

    /**
     * Create the facrory implementation.
     */
    public static final IRequestFactory<RawSyncInitializeRequest> factory = new IRequestFactory<RawSyncInitializeRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        @Override
        public Enum getMinorOpCode() {
            return SyncOpCode.SyncInitialize;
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
        public SyncInitializeRequestEnvelope create(final RawSyncInitializeRequest request) {
            return new SyncInitializeRequestEnvelope(request);
        }

        @Override
        public SyncInitializeRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int bodyLength, final XByteBuffer in) throws ErrorException {
            // The body is a fixed four bytes, so neither detail nor bodyLength is needed; only the
            // client index, sequence number and buffer go on to the static readBody.
            return SyncInitializeRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public SyncInitializeRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer in) {
            return SyncInitializeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
        }

        @Override
        public RawSyncInitializeRequest translate(final RawSyncInitializeRequest request, final ITranslator translator) {
            // Only the client index and sequence number come from the translator; the two version
            // numbers are copied unchanged because they name no server resource, so there is no
            // xid to pass through translateXID.
            return new RawSyncInitializeRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.majorVersion, request.minorVersion);
        }
    };

    /**
     * Create a new RawSyncInitializeRequest object
     */
    public static SyncInitializeRequestEnvelope create(final int clientIndex, final long sequenceNumber, final int majorVersion, final int minorVersion) {
        final RawSyncInitializeRequest rawSyncInitializeRequest = new RawSyncInitializeRequest(clientIndex, sequenceNumber, majorVersion, minorVersion);
        return new SyncInitializeRequestEnvelope(rawSyncInitializeRequest);
    }

    /**
     * Read all values from the buffer.
     */
    public static SyncInitializeRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer in) throws ErrorException {
        // Each version is read as an unsigned single byte, so it lands in the range 0 to 255.
        final int majorVersion = in.getCARD8asInt();
        final int minorVersion = in.getCARD8asInt();
        // The two pad bytes are skipped so the body consumes exactly four bytes and the buffer is
        // left at whatever follows the request.
        in.skipPAD8(2);

        final RawSyncInitializeRequest rawSyncInitializeRequest = new RawSyncInitializeRequest(clientIndex, sequenceNumber, majorVersion, minorVersion);
        return new SyncInitializeRequestEnvelope(rawSyncInitializeRequest);
    }

    /**
     * Write all values to the buffer.
     */
    public static void writeBody(final RawSyncInitializeRequest request, final XByteBuffer out) {
        // The order is major, then minor, then padding, the same order readBody reads, so a
        // written body reads back to the same values.
        out.putCARD8asInt(request.majorVersion);
        out.putCARD8asInt(request.minorVersion);
        // The pad bytes bring the body to four bytes, the amount the instance writeBody reserves
        // with need(4).
        out.putPAD8(2);
    }

    /**
     * Decode the next transmission from the client to the X11 server.
     */
    public static SyncInitializeRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer in) {
        int majorVersion;
        int minorVersion;

        // Each version is decoded through its own byte cache, looked up by name with a width of 8
        // bits. The name and width must match those in encode, or the two sides use different
        // caches and the stream falls out of step.
        majorVersion = in.decodeCARD8asInt(clientCache.requestCache.getByteCache("RawSyncInitializeRequest.majorVersion", 8),8);
        minorVersion = in.decodeCARD8asInt(clientCache.requestCache.getByteCache("RawSyncInitializeRequest.minorVersion", 8),8);

        final RawSyncInitializeRequest rawSyncInitializeRequest =
            new RawSyncInitializeRequest(clientCache.index, sequenceNumber, majorVersion, minorVersion);
            // The client index comes from the decoding side's client state, not from the stream.
            return new SyncInitializeRequestEnvelope(rawSyncInitializeRequest);
    }

    /**
     * Encode the next transmission from the client to the X11 server.
     */
    public static void encode(final RawSyncInitializeRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer out) {
        // Only the two versions go into the compressed stream, with no padding, because pad bytes
        // carry no value for decode to rebuild.
        out.encodeCARD8asInt(request.majorVersion, clientCache.requestCache.getByteCache("RawSyncInitializeRequest.majorVersion", 8),8);
        out.encodeCARD8asInt(request.minorVersion, clientCache.requestCache.getByteCache("RawSyncInitializeRequest.minorVersion", 8),8);
    }

    /**
     * Wraps the given request.
     */
    public SyncInitializeRequestEnvelope(final RawSyncInitializeRequest request) {
        super(request);
    }

    /**
     * Synchronous
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Calc size before writing
     * 
     * @return the calculate number of bytes this envelope represents
     */
    @Override
    public int getSize() {
        // Eight bytes are counted here although writeBody reserves only four; the other four match
        // the X11 request header of opcodes and length, which this class does not write.
        return 8;
    }

    /**
     * Write the body of this envelope to the buffer
     * 
     * @param outputBuffer the buffer to write to
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> outputBuffer) {

        // need(4) asks the output buffer for room for the four body bytes before the static
        // writeBody fills them.
        final XByteBuffer out = outputBuffer.need(4);
        writeBody(request, out);
    }

    /**
     * Encode the next transmission from the client to the X11 server.
     */
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer out) {
        encode(request, clientCache, requestCache, out);
    }

}
