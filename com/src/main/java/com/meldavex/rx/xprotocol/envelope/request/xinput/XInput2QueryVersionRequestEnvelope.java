/*
 * Models the XInput2 QueryVersion request, which carries a major and a minor version number, and
 * moves it between three forms: the raw X wire body, the compressed xcomp stream and a replayed
 * request with new client and sequence numbers. The static factory is the entry point for readers
 * and replay. It hands body reading, decoding and translation to the static methods here, and they
 * all build a RawXInput2QueryVersionRequest wrapped in a new envelope. The envelope's instance
 * writeBody and encode call the static writers with the wrapped request. The wire body and the
 * xcomp form both hold the two CARD16 fields in the same order, major then minor.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2QueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2QueryVersionRequestEnvelope extends XRequestEnvelope<RawXInput2QueryVersionRequest> {

    /**
     * Static XInput2QueryVersionRequestEnvelope factory.
     */
    public static final IRequestFactory<RawXInput2QueryVersionRequest> factory = new IRequestFactory<RawXInput2QueryVersionRequest>() {
        @Override
        public boolean isSynchronous() {
            // The factory reports the request as synchronous, and the envelope's own isSynchronous
            // below also returns true, so the two answers agree.
            return true;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public RawXInput2QueryVersionRequest translate(final RawXInput2QueryVersionRequest request, final ITranslator translator) {
            // The request holds no resource IDs, so only the client index and sequence number come
            // from the translator; both version numbers are copied unchanged.
            return new RawXInput2QueryVersionRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                    request.majorVersion, request.minorVersion);
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInput2QueryVersion;
        }

        @Override
        public XInput2QueryVersionRequestEnvelope create(final RawXInput2QueryVersionRequest request) {
            return new XInput2QueryVersionRequestEnvelope(request);
        }

        @Override
        public XInput2QueryVersionRequestEnvelope readBody(final int clientIndex,
                                                        final long sequenceNumber, final byte detail, final int length,
                                                        final XByteBuffer buffer) throws ErrorException {
            // The body is always two CARD16 fields, so the detail byte and the request length are
            // not needed and are dropped here.
            return XInput2QueryVersionRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInput2QueryVersionRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache,
                                   final ForwarderClientState clientCache, final com.meldavex.rx.compressor.jdxpc.XDecodeBuffer buffer) {
            return XInput2QueryVersionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
    };

    /**
     * Builds the envelope straight from field values, with no buffer involved, for callers that
     * make the request themselves.
     */
    public static XInput2QueryVersionRequestEnvelope create(final int clientIndex, final long sequenceNumber,
                                                  final int majorVersion, final int minorVersion) {
        RawXInput2QueryVersionRequest request = new RawXInput2QueryVersionRequest(clientIndex, sequenceNumber,
                majorVersion, minorVersion);

        return new XInput2QueryVersionRequestEnvelope(request);
    }

    public static XInput2QueryVersionRequestEnvelope readBody(final int clientIndex,
                                                   final long sequenceNumber, final XByteBuffer buffer) throws ErrorException {
        // The field order, major then minor, must match writeBody exactly, because the two CARD16
        // values are read back by position alone.
        int majorVersion = buffer.getCARD16();
        int minorVersion = buffer.getCARD16();

        RawXInput2QueryVersionRequest request = new RawXInput2QueryVersionRequest(clientIndex, sequenceNumber,
                majorVersion, minorVersion);

        return new XInput2QueryVersionRequestEnvelope(request);
    }

    /**
     * Write a XInput2QueryVersionRequest to buffer
     * 
     * @param request
     *            XInput2QueryVersionRequest to be written
     * @param buffer
     *            the XByteBuffer the request will be written to
     */
    public static void writeBody(final RawXInput2QueryVersionRequest request, final XByteBuffer buffer) {

        // Writes exactly four bytes, which is the amount the instance writeBody reserves with
        // output.need(4).
        buffer.putCARD16(request.majorVersion);
        buffer.putCARD16(request.minorVersion);
    }

    /**
     * Decode a XI2QueryVersionRequest from the xcomp stream
     *
     * @param sequenceNumber
     * @param requestCache
     * @param clientCache
     * @param buffer
     * @return
     */
    public static XInput2QueryVersionRequestEnvelope decode(final long sequenceNumber,
                                                            final SequenceNumberQueueEntry requestCache,
                                                            final ForwarderClientState clientCache,
                                                            final com.meldavex.rx.compressor.jdxpc.XDecodeBuffer buffer) {
        // The fields are read in the order encode writes them. The client index comes from
        // clientCache.index, because the xcomp stream does not carry one.
        int majorVersion = buffer.decodeCARD16();
        int minorVersion = buffer.decodeCARD16();

        RawXInput2QueryVersionRequest request = new RawXInput2QueryVersionRequest(clientCache.index, sequenceNumber,
                majorVersion, minorVersion);

        return new XInput2QueryVersionRequestEnvelope(request);
    }

    /**
     * Encodes a XI2QueryVersion Request for the xcomp stream
     *
     * @param request
     * @param clientCache
     * @param requestCache
     * @param buffer
     */
    public static void encode(final RawXInput2QueryVersionRequest request, final ForwarderClientState clientCache,
                       final SequenceNumberQueueEntry requestCache, final com.meldavex.rx.compressor.jdxpc.XEncodeBuffer buffer) {
        // Only the two version numbers go into the stream; the client and request caches are
        // accepted but not used for this request.
        buffer.encodeCARD16(request.majorVersion);
        buffer.encodeCARD16(request.minorVersion);
    }

    public XInput2QueryVersionRequestEnvelope(final RawXInput2QueryVersionRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // Eight bytes is the 4-byte request header plus the two 2-byte version fields.
        return 8;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Only the four body bytes are reserved here; the header is not part of this write, which
        // is why this is four less than getSize.
        final XByteBuffer buffer = output.need(4);

        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
                       final com.meldavex.rx.compressor.jdxpc.XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
