/*
 * Wraps the pseudo-request that carries a single client connector index. On a plain buffer the
 * body is one CARD8 followed by three pad bytes, so readBody and writeBody handle 4 bytes, and
 * getSize reports 8 including the 4 outside that body. In the compressed stream only the index
 * travels, through encodeCARD8asInt and decodeCARD8asInt with matching arguments and without
 * padding. The factory routes reads and decodes to the statics and passes requests through
 * translation unchanged.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientIndexRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope class for protocol version of the ClientIndexRequest raw protocol datastructure.
 */
public final class ClientIndexRequestEnvelope extends XRequestEnvelope<RawClientIndexRequest>  {

    public ClientIndexRequestEnvelope(RawClientIndexRequest request) {
        super(request);
    }

    public static ClientIndexRequestEnvelope create(int clientConnectorIndex) {
        RawClientIndexRequest request = new RawClientIndexRequest(clientConnectorIndex);
        return new ClientIndexRequestEnvelope(request);
    }

    /**
     * Consumes exactly 4 bytes, the index and then three skipped pad bytes, matching what
     * writeBody produces and the 8 that getSize reports.
     */
    public static ClientIndexRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
        int clientConnectorIndex = buffer.getCARD8asInt();
        buffer.skipPAD8(3);
        RawClientIndexRequest request = new RawClientIndexRequest(clientConnectorIndex);
        return new ClientIndexRequestEnvelope(request);
    }

    /**
     * Writes the same 4-byte layout readBody expects: the index byte, then three pad bytes.
     */
    public static void writeBody(RawClientIndexRequest request, XByteBuffer buffer) {
        buffer.putCARD8asInt(request.clientConnectorIndex);
        buffer.putPAD8(3);
    }

    /**
     * Passes the same 8 and 3 arguments as encode; the decoder has to mirror the encoder call
     * exactly or the value read back would differ. The client cache is not used.
     */
    public static ClientIndexRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int clientConnectorIndex = buffer.decodeCARD8asInt(8, 3);
        RawClientIndexRequest request = new RawClientIndexRequest(clientConnectorIndex);
        return new ClientIndexRequestEnvelope(request);
    }

    /**
     * Only the index is encoded here, with no pad bytes, unlike writeBody.
     */
    public static void encode(RawClientIndexRequest request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asInt(request.clientConnectorIndex, 8, 3);
    }

    public static final IRequestFactory<RawClientIndexRequest> factory = new IRequestFactory<RawClientIndexRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOClientIndex;
        }

        @Override
        public boolean hasSequenceNumber() {
            return false;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public ClientIndexRequestEnvelope create(RawClientIndexRequest request) {
            return new ClientIndexRequestEnvelope(request);
        }

        @Override
        public ClientIndexRequestEnvelope readBody(int clientIndex, long requestIndex, byte minorOp, int length, XByteBuffer buffer) throws ErrorException {
            return ClientIndexRequestEnvelope.readBody(buffer);
        }

        @Override
        public ClientIndexRequestEnvelope decode(long requestIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return ClientIndexRequestEnvelope.decode(clientCache, buffer);
        }

        // Returns t unchanged, so the connector index inside is not remapped by the translator.
        @Override
        public RawClientIndexRequest translate(RawClientIndexRequest t, ITranslator translator) {
            return t;
        }
    };

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * 8 bytes: the 4 not written by writeBody plus the 4-byte body.
     */
    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> pipe) {
        // need(4) matches the index byte and three pad bytes written by the static writeBody.
        XByteBuffer buffer = pipe.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
