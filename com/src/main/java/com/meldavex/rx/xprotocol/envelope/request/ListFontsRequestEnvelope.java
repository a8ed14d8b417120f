package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawListFontsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A decoded XRequestEnvelope whose underlying raw request is a RawListFontsRequest.
 */
@SuppressWarnings("UnusedDeclaration")
public final class ListFontsRequestEnvelope extends XRequestEnvelope<RawListFontsRequest> {

    // PUBLIC STATIC METHODS ===========================================

    /**
     * Get the size occupied by the given request when it is serialized, including the 4-byte header.
     * @param request the request to check
     * @return the size
     */
    public static int getSize(final RawListFontsRequest request) {
        // The 8 bytes are the 4-byte header plus the two CARD16 fields maxNames and patternLength.
        // The pattern follows, padded to a 4-byte boundary. A 7-character pattern gives 8 + 7 + 1
        // = 16 bytes.
        int size = 8;
        // The size comes from pattern, not patternLength, so the two must agree or the written
        // length field and the reserved space will differ.
        size += request.pattern.length();
        size += XByteBuffer.pad(request.pattern.length());
        return size;
    }

    /**
     * Static create method
     *
     * @param clientIndex an index to differentiate one client from another
     * @param sequenceNumber the VALID client sequence number of the request this decodes into
     * @param maxNames the maximum names to return
     * @param patternLength the length of the pattern in characters of the font names
     * @param pattern the pattern to match to
     */
    public static ListFontsRequestEnvelope create(final int clientIndex, final long sequenceNumber, final int maxNames,
                                                  final int patternLength, final String pattern) {
        RawListFontsRequest request = new RawListFontsRequest(clientIndex, sequenceNumber, maxNames, patternLength, pattern);
        return new ListFontsRequestEnvelope(request);
    }

    // PUBLIC BODY DECODE/ENCODE METHODS ===============================

    /**
     * Static body decode method, for factory instances
     * @param clientIndex the client-index to place on the raw-request
     * @param sequenceNumber the sequence-number to assign to the decoded request
     * @param buffer the buffer to read from
     * @return a decoded request envelope
     */
    public static ListFontsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber,
                                             final int length,
                                             final XByteBuffer buffer) throws ErrorException {
        // No pad bytes sit between these fields, unlike InternAtom, where 2 unused bytes follow
        // the length. The order must match writeBody.
        int maxNames = buffer.getCARD16();
        int patternLength = buffer.getCARD16();
        String pattern = buffer.getSTRING8(patternLength, true);
        final RawListFontsRequest request = new RawListFontsRequest(clientIndex, sequenceNumber, maxNames, patternLength, pattern);
        return new ListFontsRequestEnvelope(request);
    }

    /**
     * Body-encode method
     * @param request the request encode data out of
     * @param buffer the buffer to write data to
     */
    public static void writeBody(final RawListFontsRequest request, final XByteBuffer buffer) {
        // This uses the same order as readBody: maxNames, patternLength, pattern.
        buffer.putCARD16(request.maxNames);
        buffer.putCARD16(request.patternLength);
        buffer.putSTRING8(request.pattern, true);
    }

    /**
     * Body-decode method that reads directly into a request-cache.
     * @param sequenceNumber the sequence-number of the decoded request
     * @param requestCache the cache that the request will be added into
     * @param clientCache the client cache that the request (potentially) belongs to
     * @param buffer the read-buffer to pull bytes out of
     * @return a decoded request
     */
    public static ListFontsRequestEnvelope decode(final long sequenceNumber,
                                          final SequenceNumberQueueEntry requestCache,
                                          final ForwarderClientState clientCache,
                                          final XDecodeBuffer buffer) {
        // Each field has its own cache key. The keys and numeric arguments must match encode
        // exactly.
        int maxNames = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawListFontsRequest.maxNames",0,6),16,6);
        int patternLength = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawListFontsRequest.patternLength",0,6),16,6);
        // Only polyText8TextCompressor is used here, without commonCache, so encode must pass the
        // same single compressor.
        String pattern = buffer.decodeString(patternLength, clientCache.requestCache.polyText8TextCompressor);
        RawListFontsRequest request = new RawListFontsRequest(clientCache.index, sequenceNumber, maxNames, patternLength, pattern);
        return new ListFontsRequestEnvelope(request);
    }

    /**
     * Body-encode method.
     * @param request the request encode data out of
     * @param clientCache the client cache that the request (potentially) belongs to
     * @param requestCache the cache that the request will be added into
     * @param buffer the buffer to write data to
     */
    public static void encode(final RawListFontsRequest request,
                              final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                              final XEncodeBuffer buffer) {
        // The order and cache arguments must mirror decode, field for field.
        buffer.encodeCARD16(request.maxNames, clientCache.requestCache.getShortCache("RawListFontsRequest.maxNames",0,6),16,6);
        buffer.encodeCARD16(request.patternLength, clientCache.requestCache.getShortCache("RawListFontsRequest.patternLength",0,6),16,6);
        buffer.encodeString(request.pattern, clientCache.requestCache.polyText8TextCompressor);
    }

    // FIELDS / CONSTRUCTORS ===========================================

    /**
     * Primary constructor.
     * @param request the request
     */
    public ListFontsRequestEnvelope(final RawListFontsRequest request) {
        super(request);
    }

    // OVERRIDES =======================================================

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Only the body is reserved. The 4-byte header counted by getSize is not written by this
        // method.
        int size = getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                       final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    @Override
    public RequestFieldSet[] getFieldSets() {
        // A new field set is built on each call, holding a snapshot of the request's field values
        // at that moment.
        return new RequestFieldSet[]{new FieldSet1(this)};
    }

    // FIELDSETS =======================================================

    public static final class FieldSet1 implements RequestFieldSet<RawListFontsRequest> {
        /**
         * All three request fields are captured, so the field set alone can rebuild the request
         * and nothing per-field goes into the stream.
         */
        private final int maxNames;
        private final int patternLength;
        private final String pattern;

        public FieldSet1(final XRequestEnvelope<RawListFontsRequest> envelope) {
            // pattern must be non-null, because hashCode and equals call methods on it.
            RawListFontsRequest request = envelope.getRequest();
            maxNames = request.maxNames;
            patternLength = request.patternLength;
            pattern = request.pattern;
        }

        @Override
        public OpCode getMajorOpCode() {
            return com.meldavex.rx.xserver.protocol.OpCode.LIST_FONTS;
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

        /**
         * Nothing is written because every field lives in this set. decode relies on that and
         * reads nothing.
         */
        @Override
        public void encode(final XRequestEnvelope<RawListFontsRequest> envelope,
                           final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                           final XEncodeBuffer buffer) {
            // all fields are held by the field set itself, nothing to write
        }

        /**
         * The parameter order here puts clientCache before requestCache, which differs from the
         * static decode.
         */
        @Override
        public XRequestEnvelope<RawListFontsRequest> decode(final long sequenceNumber,
                                                            final ForwarderClientState clientCache,
                                                            final SequenceNumberQueueEntry requestCache,
                                                            final XDecodeBuffer buffer) {
            // rebuild the request from the stored fields, nothing is read
            RawListFontsRequest request = new RawListFontsRequest(clientCache.index, sequenceNumber, maxNames, patternLength, pattern);
            return new ListFontsRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // The opcode ordinal is mixed in here. equals does not compare it, because getClass
            // already separates field sets of other requests.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + maxNames;
            result = 31 * result + patternLength;
            result = 31 * result + pattern.hashCode();
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null || getClass() != obj.getClass() ) {
                return false;
            } else {
                FieldSet1 that = (FieldSet1) obj;
                // These are the same fields that hashCode uses, so equal sets also hash alike.
                if (this.maxNames != that.maxNames) return false;
                if (this.patternLength != that.patternLength) return false;
                if (!this.pattern.equals(that.pattern)) return false;

                return true;
            }
        }

        @Override
        public String toString() {
            // This names the fields, not their values, so two different sets print the same.
            return "ListFontsRequestEnvelope.FieldSet1[maxNames, patternLength, pattern]";
        }


    }

    // FACTORY =========================================================

    public static final IRequestFactory<RawListFontsRequest> factory = new IRequestFactory<RawListFontsRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return com.meldavex.rx.xserver.protocol.OpCode.LIST_FONTS;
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
        public ListFontsRequestEnvelope create(final RawListFontsRequest request) {
            return new ListFontsRequestEnvelope(request);
        }

        @Override
        public ListFontsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber,
                                                  final byte detail, final int length,
                                                  final XByteBuffer buffer) throws ErrorException {
            // Only length is passed on, because the detail byte carries nothing for a ListFonts
            // request.
            return ListFontsRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public ListFontsRequestEnvelope decode(final long sequenceNumber,
                                        final SequenceNumberQueueEntry requestCache,
                                        final ForwarderClientState clientCache,
                                        final XDecodeBuffer buffer) {
            return ListFontsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawListFontsRequest translate(final RawListFontsRequest request, final ITranslator translator) {
            // The pattern holds no XID, so only the client index and sequence number change.
            return new RawListFontsRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                                        request.maxNames, request.patternLength, request.pattern);
        }
    };
}
