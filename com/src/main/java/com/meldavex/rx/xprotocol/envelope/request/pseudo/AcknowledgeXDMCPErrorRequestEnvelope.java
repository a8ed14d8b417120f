/*
 * Models the AcknowledgeXDMCPError pseudo-request under the PSEUDO_REQUEST major opcode, which
 * carries no fields and no sequence number. The factory sends raw reads, compressed decodes and
 * replay to static helpers, and each of these just builds an empty request. The factory and the
 * envelope both report hasSequenceNumber as false, so the two must be changed together. At four
 * bytes, the request is the header alone.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAcknowledgeXDMCPErrorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class AcknowledgeXDMCPErrorRequestEnvelope extends XRequestEnvelope<RawAcknowledgeXDMCPErrorRequest> {

    public static final IRequestFactory<RawAcknowledgeXDMCPErrorRequest> factory
            = new IRequestFactory<RawAcknowledgeXDMCPErrorRequest>() {
                @Override
                public OpCode getMajorOpCode() {
                    return OpCode.PSEUDO_REQUEST;
                }

                @Override
                public Enum getMinorOpCode() {
                    return PseudoRequestsOpCode.PSEUDOAcknowledgeXDMCPError;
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
                public AcknowledgeXDMCPErrorRequestEnvelope create(RawAcknowledgeXDMCPErrorRequest request) {
                    return new AcknowledgeXDMCPErrorRequestEnvelope(request);
                }

                // clientIndex, sequenceNumber, detail and length are all dropped, since the
                // request holds none of them.
                @Override
                public AcknowledgeXDMCPErrorRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
                    return AcknowledgeXDMCPErrorRequestEnvelope.readBody(buffer);
                }

                // Only clientCache and buffer are passed on, and neither is read, as nothing is
                // encoded for this request.
                @Override
                public AcknowledgeXDMCPErrorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
                    return AcknowledgeXDMCPErrorRequestEnvelope.decode(clientCache, buffer);
                }

                // Returned unchanged: with no client index, sequence number or other field, the
                // translator has nothing to rewrite.
                @Override
                public RawAcknowledgeXDMCPErrorRequest translate(RawAcknowledgeXDMCPErrorRequest request, ITranslator translator) {
                    return request;
                }
    };

    /**
     * Every instance is empty, so create, readBody and decode all produce equivalent requests.
     */
    public static AcknowledgeXDMCPErrorRequestEnvelope create(
    ) {
        RawAcknowledgeXDMCPErrorRequest request = new RawAcknowledgeXDMCPErrorRequest(
        );
        return new AcknowledgeXDMCPErrorRequestEnvelope(request);
    }

    public static AcknowledgeXDMCPErrorRequestEnvelope readBody(
        XByteBuffer buffer
    ) throws ErrorException {
        RawAcknowledgeXDMCPErrorRequest request = new RawAcknowledgeXDMCPErrorRequest(
        );
        return new AcknowledgeXDMCPErrorRequestEnvelope(request);
    }

    /**
     * Writes nothing, pairing with readBody, which reads nothing.
     */
    public static void writeBody(
        RawAcknowledgeXDMCPErrorRequest request,
        XByteBuffer buffer
    ) {}

    public static AcknowledgeXDMCPErrorRequestEnvelope decode(
        ForwarderClientState clientCache,
        XDecodeBuffer buffer
    ) {
        RawAcknowledgeXDMCPErrorRequest request = new RawAcknowledgeXDMCPErrorRequest(
        );
        return new AcknowledgeXDMCPErrorRequestEnvelope(request);
    }

    /**
     * Emits nothing, matching decode's empty read; adding a field means changing both methods
     * together.
     */
    public static void encode(
        RawAcknowledgeXDMCPErrorRequest request,
        ForwarderClientState clientCache,
        SequenceNumberQueueEntry requestCache,
        XEncodeBuffer buffer
    ) {}

    public AcknowledgeXDMCPErrorRequestEnvelope(RawAcknowledgeXDMCPErrorRequest request) {
        super(request);
    }

    /**
     * Must stay false, in step with the factory's hasSequenceNumber.
     */
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        // Header only, with no body bytes.
        return 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks for zero body bytes, consistent with getSize.
        XByteBuffer buffer = output.need(0);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
