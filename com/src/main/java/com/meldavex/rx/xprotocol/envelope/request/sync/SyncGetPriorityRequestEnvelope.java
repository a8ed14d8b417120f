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
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncGetPriorityRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the SYNC GetPriority request.
 */
public final class SyncGetPriorityRequestEnvelope extends XRequestEnvelope<RawSyncGetPriorityRequest> {

    /**
     * Create the facrory implementation.
     */
    public static final IRequestFactory<RawSyncGetPriorityRequest> factory = new IRequestFactory<RawSyncGetPriorityRequest>() {
        // Factory for the SYNC major opcode with SyncGetPriority as minor opcode. Each method
        // hands off to the static helpers below, so raw reads, compressed decodes and direct
        // creation all build the same envelope.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        @Override
        public Enum getMinorOpCode() {
            return SyncOpCode.SyncGetPriority;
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
        public SyncGetPriorityRequestEnvelope create(final RawSyncGetPriorityRequest request) {
            return new SyncGetPriorityRequestEnvelope(request);
        }

        @Override
        public SyncGetPriorityRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int bodyLength, final XByteBuffer in) throws ErrorException {
            // The detail byte and bodyLength are not used here, because this body is always a
            // single 4-byte CARD32 xid.
            return SyncGetPriorityRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public SyncGetPriorityRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer in) {
            return SyncGetPriorityRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
        }

        @Override
        public RawSyncGetPriorityRequest translate(final RawSyncGetPriorityRequest request, final ITranslator translator) {
            // The xid is mapped through translateXID; the client index and sequence number also
            // come from the translator.
            return new RawSyncGetPriorityRequest(translator.getClientIndex(), translator.getSequenceNumber(), translator.translateXID(request.xid));
        }
    };

    /**
     * Create a new RawSyncGetPriorityRequest object
     */
    public static SyncGetPriorityRequestEnvelope create(final int clientIndex, final long sequenceNumber, final int xid) {
        final RawSyncGetPriorityRequest rawSyncGetPriorityRequest = new RawSyncGetPriorityRequest(clientIndex, sequenceNumber, xid);
        return new SyncGetPriorityRequestEnvelope(rawSyncGetPriorityRequest);
    }

    /**
     * Read all values from the buffer.
     */
    public static SyncGetPriorityRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer in) throws ErrorException {
        // This is the only body field. The 4 bytes read here must equal the 4 bytes reserved in
        // writeBody and counted in getSize.
        final int xid = in.getCARD32asInt();

        final RawSyncGetPriorityRequest rawSyncGetPriorityRequest = new RawSyncGetPriorityRequest(clientIndex, sequenceNumber, xid);
        return new SyncGetPriorityRequestEnvelope(rawSyncGetPriorityRequest);
    }

    /**
     * Write all values to the buffer.
     */
    public static void writeBody(final RawSyncGetPriorityRequest request, final XByteBuffer out) {
        out.putCARD32asInt(request.xid);
    }

    /**
     * Decode the next transmission from the client to the X11 server.
     */
    public static SyncGetPriorityRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer in) {
        int xid;

        // This read uses no cache, so it must mirror encode exactly. If only one side changes,
        // every later field in the stream is read from the wrong bits.
        xid = in.decodeCARD32asInt();

        // The client index comes from clientCache, and requestCache is not consulted.
        final RawSyncGetPriorityRequest rawSyncGetPriorityRequest = new RawSyncGetPriorityRequest(clientCache.index, sequenceNumber, xid);

        return new SyncGetPriorityRequestEnvelope(rawSyncGetPriorityRequest);
    }

    /**
     * Encode the next transmission from the client to the X11 server.
     */
    public static void encode(final RawSyncGetPriorityRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer out) {
        out.encodeCARD32asInt(request.xid);
    }

    /**
     * Wraps the given request.
     */
    public SyncGetPriorityRequestEnvelope(final RawSyncGetPriorityRequest request) {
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
        // A 4-byte request header plus the 4-byte xid body gives 8 bytes.
        return 8;
    }

    /**
     * Write the body of this envelope to the buffer
     * 
     * @param outputBuffer the buffer to write to
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> outputBuffer) {

        // Reserves exactly the 4 bytes the static writeBody puts out, so the written length agrees
        // with getSize.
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
