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
import com.meldavex.rx.xserver.clientconnector.request.RawListExtensionsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A decoded XRequestEnvelope whose underlying raw request is a RawListExtensionsRequest.
 */
@SuppressWarnings("UnusedDeclaration")
public final class ListExtensionsRequestEnvelope extends XRequestEnvelope<RawListExtensionsRequest> {

    // PUBLIC STATIC METHODS ===========================================

    /**
     * Static create method
     *
     * @param clientIndex an index to differentiate one client from another
     * @param sequenceNumber the VALID client sequence number of the request this decodes into
     */
    public static ListExtensionsRequestEnvelope create(final int clientIndex, final long sequenceNumber) {
        RawListExtensionsRequest request = new RawListExtensionsRequest(clientIndex, sequenceNumber);
        return new ListExtensionsRequestEnvelope(request);
    }

    // PUBLIC BODY DECODE/ENCODE METHODS ===============================

    /**
     * Static body decode method, for factory instances
     * @param clientIndex the client-index to place on the raw-request
     * @param sequenceNumber the sequence-number to assign to the decoded request
     * @param buffer the buffer to read from
     * @return a decoded request envelope
     */
    public static ListExtensionsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber,
                                             final XByteBuffer buffer) throws ErrorException {
        // The request has no body, so nothing is read from the buffer and its position is left
        // where it was.
        final RawListExtensionsRequest request = new RawListExtensionsRequest(clientIndex, sequenceNumber);
        return new ListExtensionsRequestEnvelope(request);
    }

    /**
     * Body-encode method
     * @param request the request encode data out of
     * @param buffer the buffer to write data to
     */
    public static void writeBody(final RawListExtensionsRequest request, final XByteBuffer buffer) {
    }

    /**
     * Body-decode method that reads directly into a request-cache.
     * @param sequenceNumber the sequence-number of the decoded request
     * @param requestCache the cache that the request will be added into
     * @param clientCache the client cache that the request (potentially) belongs to
     * @param buffer the read-buffer to pull bytes out of
     * @return a decoded request
     */
    public static ListExtensionsRequestEnvelope decode(final long sequenceNumber,
                                          final SequenceNumberQueueEntry requestCache,
                                          final ForwarderClientState clientCache,
                                          final XDecodeBuffer buffer) {
        // Nothing is read. With no fields there is nothing in the compressed stream either, and
        // encode writes nothing to match.
        RawListExtensionsRequest request = new RawListExtensionsRequest(clientCache.index, sequenceNumber);
        return new ListExtensionsRequestEnvelope(request);
    }

    /**
     * Body-encode method.
     * @param request the request encode data out of
     * @param clientCache the client cache that the request (potentially) belongs to
     * @param requestCache the cache that the request will be added into
     * @param buffer the buffer to write data to
     */
    public static void encode(final RawListExtensionsRequest request,
                              final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                              final XEncodeBuffer buffer) {
    }

    // FIELDS / CONSTRUCTORS ===========================================

    /**
     * Primary constructor.
     * @param request the request
     */
    public ListExtensionsRequestEnvelope(final RawListExtensionsRequest request) {
        super(request);
    }

    // OVERRIDES =======================================================

    @Override
    public boolean isSynchronous() {
        // An X11 ListExtensions request produces a reply, and the factory reports the same value.
        return true;
    }

    @Override
    public int getSize() {
        // This request is header only: 4 bytes with no body.
        return 4;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Zero bytes are reserved because getSize() minus the 4-byte header is 0, and writeBody
        // writes nothing.
        XByteBuffer buffer = output.need(0);
        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                       final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    // FACTORY =========================================================

    public static final IRequestFactory<RawListExtensionsRequest> factory = new IRequestFactory<RawListExtensionsRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return com.meldavex.rx.xserver.protocol.OpCode.LIST_EXTENSIONS;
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
        public ListExtensionsRequestEnvelope create(final RawListExtensionsRequest request) {
            return new ListExtensionsRequestEnvelope(request);
        }

        @Override
        public ListExtensionsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber,
                                                  final byte detail, final int length,
                                                  final XByteBuffer buffer) throws ErrorException {
            // detail and length are ignored, since there is no body to size or read.
            return ListExtensionsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public ListExtensionsRequestEnvelope decode(final long sequenceNumber,
                                        final SequenceNumberQueueEntry requestCache,
                                        final ForwarderClientState clientCache,
                                        final XDecodeBuffer buffer) {
            return ListExtensionsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawListExtensionsRequest translate(final RawListExtensionsRequest request, final ITranslator translator) {
            // There are no fields to carry, so translation only replaces the client index and
            // sequence number.
            return new RawListExtensionsRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }
    };
}
