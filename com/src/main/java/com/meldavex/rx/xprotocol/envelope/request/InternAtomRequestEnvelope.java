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
import com.meldavex.rx.xserver.clientconnector.request.RawInternAtomRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A decoded XRequestEnvelope whose underlying raw request is a RawInternAtomRequest.
 */
@SuppressWarnings("UnusedDeclaration")
public final class InternAtomRequestEnvelope extends XRequestEnvelope<RawInternAtomRequest> {

    // PUBLIC STATIC METHODS ===========================================

    /**
     * Get the size occupied by the given request when it is serialized, including the 4-byte header.
     * @param request the request to check
     * @return the size
     */
    public static int getSize(final RawInternAtomRequest request) {
        // The 8 bytes are the 4-byte header plus the CARD16 name length and 2 pad bytes. The name
        // follows, padded to a 4-byte boundary as X11 requires. A 5-character name gives 8 + 5 + 3
        // = 16 bytes.
        int size = 8;
        // The size is taken from value, not from nameLength, so the two must agree or the written
        // length field and the reserved space will differ.
        size += request.value.length();
        size += XByteBuffer.pad(request.value.length());
        return size;
    }

    /**
     * Static create method
     *
     * @param clientIndex an index to differentiate one client from another
     * @param sequenceNumber the VALID client sequence number of the request this decodes into
     * @param onlyIfExistsVal whether or not to create the atom if none is found
     * @param nameLength String length
     * @param value String value of atom to place
     */
    public static InternAtomRequestEnvelope create(final int clientIndex, final long sequenceNumber,
                                                   final int onlyIfExistsVal, final int nameLength, final String value) {
        RawInternAtomRequest request = new RawInternAtomRequest(clientIndex, sequenceNumber, onlyIfExistsVal, nameLength, value);
        return new InternAtomRequestEnvelope(request);
    }

    // PUBLIC BODY DECODE/ENCODE METHODS ===============================

    /**
     * Static body decode method, for factory instances
     * @param clientIndex the client-index to place on the raw-request
     * @param sequenceNumber the sequence-number to assign to the decoded request
     * @param buffer the buffer to read from
     * @return a decoded request envelope
     */
    public static InternAtomRequestEnvelope readBody(final int clientIndex, final long sequenceNumber,
                                             final byte detail, final int length,
                                             final XByteBuffer buffer) throws ErrorException {
        // onlyIfExists is not in the body. It arrives in the header's detail byte, and the mask
        // turns the signed byte into 0..255.
        int onlyIfExistsVal = detail & 0xFF;
        // The body order is fixed by the wire format: name length, 2 unused bytes, then the name.
        // writeBody must keep the same order.
        int nameLength = buffer.getCARD16();
        buffer.skipPAD8(2);
        String value = buffer.getSTRING8(nameLength, true);
        final RawInternAtomRequest request = new RawInternAtomRequest(clientIndex, sequenceNumber, onlyIfExistsVal, nameLength, value);
        return new InternAtomRequestEnvelope(request);
    }

    /**
     * Body-encode method
     * @param request the request encode data out of
     * @param buffer the buffer to write data to
     */
    public static void writeBody(final RawInternAtomRequest request, final XByteBuffer buffer) {
        // onlyIfExists is not written here, because readBody takes it from the header's detail
        // byte.
        buffer.putCARD16(request.nameLength);
        buffer.putPAD8(2);
        buffer.putSTRING8(request.value, true);
    }

    /**
     * Body-decode method that reads directly into a request-cache.
     * @param sequenceNumber the sequence-number of the decoded request
     * @param requestCache the cache that the request will be added into
     * @param clientCache the client cache that the request (potentially) belongs to
     * @param buffer the read-buffer to pull bytes out of
     * @return a decoded request
     */
    public static InternAtomRequestEnvelope decode(final long sequenceNumber,
                                          final SequenceNumberQueueEntry requestCache,
                                          final ForwarderClientState clientCache,
                                          final XDecodeBuffer buffer) {
        // Unlike readBody, the compressed stream carries onlyIfExists itself, as an XBoolean enum.
        int onlyIfExistsVal = buffer.decodeENUMasInt(XBoolean.class);
        // The cache key and numeric arguments must be identical to those in encode, or the two
        // ends of the compressed stream fall out of step.
        int nameLength = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawInternAtomRequest.nameLength",0,6),16,6);
        String value = buffer.decodeString(nameLength, clientCache.requestCache.commonCache, clientCache.requestCache.internAtomTextCompressor);
        RawInternAtomRequest request = new RawInternAtomRequest(clientCache.index, sequenceNumber, onlyIfExistsVal, nameLength, value);
        return new InternAtomRequestEnvelope(request);
    }

    /**
     * Body-encode method.
     * @param request the request encode data out of
     * @param clientCache the client cache that the request (potentially) belongs to
     * @param requestCache the cache that the request will be added into
     * @param buffer the buffer to write data to
     */
    public static void encode(final RawInternAtomRequest request,
                              final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                              final XEncodeBuffer buffer) {
        // The field order and every cache and compressor argument here must mirror decode exactly.
        buffer.encodeENUMasInt(request.onlyIfExistsVal, XBoolean.class);
        buffer.encodeCARD16(request.nameLength, clientCache.requestCache.getShortCache("RawInternAtomRequest.nameLength",0,6),16,6);
        buffer.encodeString(request.value, clientCache.requestCache.commonCache, clientCache.requestCache.internAtomTextCompressor);
    }

    // FIELDS / CONSTRUCTORS ===========================================

    /**
     * Primary constructor.
     * @param request the request
     */
    public InternAtomRequestEnvelope(final RawInternAtomRequest request) {
        super(request);
    }

    // OVERRIDES =======================================================

    @Override
    public boolean isSynchronous() {
        // This matches the factory's isSynchronous. An X11 InternAtom request produces a reply.
        return true;
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // getSize counts the 4-byte header, which this method does not write, so only the body is
        // reserved.
        int size = getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                       final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    // FACTORY =========================================================

    public static final IRequestFactory<RawInternAtomRequest> factory = new IRequestFactory<RawInternAtomRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return com.meldavex.rx.xserver.protocol.OpCode.INTERN_ATOM;
        }

        @Override
        public Enum getMinorOpCode() {
            // This is a core request, so there is no minor opcode.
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
        public InternAtomRequestEnvelope create(final RawInternAtomRequest request) {
            return new InternAtomRequestEnvelope(request);
        }

        @Override
        public InternAtomRequestEnvelope readBody(final int clientIndex, final long sequenceNumber,
                                                  final byte detail, final int length,
                                                  final XByteBuffer buffer) throws ErrorException {
            return InternAtomRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, length, buffer);
        }

        @Override
        public InternAtomRequestEnvelope decode(final long sequenceNumber,
                                        final SequenceNumberQueueEntry requestCache,
                                        final ForwarderClientState clientCache,
                                        final XDecodeBuffer buffer) {
            return InternAtomRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawInternAtomRequest translate(final RawInternAtomRequest request, final ITranslator translator) {
            // Only the client index and sequence number are replaced. The atom name holds no XID,
            // so the other fields are copied unchanged.
            return new RawInternAtomRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                                         request.onlyIfExistsVal, request.nameLength, request.value);
        }
    };
}
