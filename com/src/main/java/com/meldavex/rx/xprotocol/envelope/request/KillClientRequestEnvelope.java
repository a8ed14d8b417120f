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
import com.meldavex.rx.xserver.clientconnector.request.RawKillClientRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A decoded XRequestEnvelope whose underlying raw request is a RawKillClientRequest.
 */
@SuppressWarnings("UnusedDeclaration")
public final class KillClientRequestEnvelope extends XRequestEnvelope<RawKillClientRequest> {

    // PUBLIC STATIC METHODS ===========================================

    /**
     * Static create method
     *
     * @param clientIndex an index to differentiate one client from another
     * @param sequenceNumber the VALID client sequence number of the request this decodes into
     * @param resourceID the XID of the resource whose client is to be killed
     */
    public static KillClientRequestEnvelope create(final int clientIndex, final long sequenceNumber,
                                                   final int resourceID) {
        RawKillClientRequest request = new RawKillClientRequest(clientIndex, sequenceNumber, resourceID);
        return new KillClientRequestEnvelope(request);
    }

    // PUBLIC BODY DECODE/ENCODE METHODS ===============================

    /**
     * Static body decode method, for factory instances
     * @param clientIndex the client-index to place on the raw-request
     * @param sequenceNumber the sequence-number to assign to the decoded request
     * @param buffer the buffer to read from
     * @return a decoded request envelope
     */
    public static KillClientRequestEnvelope readBody(final int clientIndex, final long sequenceNumber,
                                             final XByteBuffer buffer) throws ErrorException {
        // The CARD32 resource ID is held in a signed int. X11 XIDs leave the top three bits clear,
        // so they stay non-negative here.
        int resourceID = buffer.getCARD32asInt();
        final RawKillClientRequest request = new RawKillClientRequest(clientIndex, sequenceNumber, resourceID);
        return new KillClientRequestEnvelope(request);
    }

    /**
     * Body-encode method
     * @param request the request encode data out of
     * @param buffer the buffer to write data to
     */
    public static void writeBody(final RawKillClientRequest request, final XByteBuffer buffer) {
        // This single CARD32 is the whole body. getSize and the need(4) in writeBody both depend
        // on that.
        buffer.putCARD32asInt(request.resourceID);
    }

    /**
     * Body-decode method that reads directly into a request-cache.
     * @param sequenceNumber the sequence-number of the decoded request
     * @param requestCache the cache that the request will be added into
     * @param clientCache the client cache that the request (potentially) belongs to
     * @param buffer the read-buffer to pull bytes out of
     * @return a decoded request
     */
    public static KillClientRequestEnvelope decode(final long sequenceNumber,
                                          final SequenceNumberQueueEntry requestCache,
                                          final ForwarderClientState clientCache,
                                          final XDecodeBuffer buffer) {
        // The ID is decoded without a cache, unlike the CARD16 fields of other requests, so encode
        // must use the same plain CARD32 form.
        int resourceID = buffer.decodeCARD32asInt();
        RawKillClientRequest request = new RawKillClientRequest(clientCache.index, sequenceNumber, resourceID);
        return new KillClientRequestEnvelope(request);
    }

    /**
     * Body-encode method.
     * @param request the request encode data out of
     * @param clientCache the client cache that the request (potentially) belongs to
     * @param requestCache the cache that the request will be added into
     * @param buffer the buffer to write data to
     */
    public static void encode(final RawKillClientRequest request,
                              final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                              final XEncodeBuffer buffer) {
        // This must stay the exact counterpart of decodeCARD32asInt in decode, or the stream falls
        // out of step.
        buffer.encodeCARD32asInt(request.resourceID);
    }

    // FIELDS / CONSTRUCTORS ===========================================

    /**
     * Primary constructor.
     * @param request the request
     */
    public KillClientRequestEnvelope(final RawKillClientRequest request) {
        super(request);
    }

    // OVERRIDES =======================================================

    @Override
    public int getSize() {
        // The size is fixed at 8 bytes: the 4-byte header plus the 4-byte resource ID.
        return 8;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // The 4 bytes are getSize() minus the header, which this method does not write.
        XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                       final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    // FACTORY =========================================================

    public static final IRequestFactory<RawKillClientRequest> factory = new IRequestFactory<RawKillClientRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return com.meldavex.rx.xserver.protocol.OpCode.KILL_CLIENT;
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
            // An X11 KillClient request produces no reply.
            return false;
        }

        @Override
        public KillClientRequestEnvelope create(final RawKillClientRequest request) {
            return new KillClientRequestEnvelope(request);
        }

        @Override
        public KillClientRequestEnvelope readBody(final int clientIndex, final long sequenceNumber,
                                                  final byte detail, final int length,
                                                  final XByteBuffer buffer) throws ErrorException {
            // The detail byte and length are not needed, because the body is one fixed-size field.
            return KillClientRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public KillClientRequestEnvelope decode(final long sequenceNumber,
                                        final SequenceNumberQueueEntry requestCache,
                                        final ForwarderClientState clientCache,
                                        final XDecodeBuffer buffer) {
            return KillClientRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawKillClientRequest translate(final RawKillClientRequest request, final ITranslator translator) {
            // The resource ID names a resource, so it must be mapped through the translator like
            // any other XID rather than copied.
            int resourceID = translator.translateXID(request.resourceID);
            return new RawKillClientRequest(translator.getClientIndex(), translator.getSequenceNumber(), resourceID);
        }
    };
}
