/*
 * Wraps an argument-free pseudo-request, so building it from a raw buffer, from a compressed
 * stream or from scratch always yields a new empty RawCopyServerRequest. The instance writeBody
 * and encode hand the wrapped request to static counterparts that write nothing. The shared
 * factory, under the PSEUDO_REQUEST major opcode, forwards its generic readBody and decode calls
 * to the same statics. The size is the fixed 4 bytes reported by getSize, none of which writeBody
 * produces itself.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCopyServerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope class for protocol version of the CopyServerRequest raw protocol datastructure.
 */
public final class CopyServerRequestEnvelope extends XRequestEnvelope<RawCopyServerRequest>  {

    public CopyServerRequestEnvelope(RawCopyServerRequest request) {
        super(request);
    }

    public static CopyServerRequestEnvelope create() {
        RawCopyServerRequest request = new RawCopyServerRequest();
        return new CopyServerRequestEnvelope(request);
    }

    /**
     * Nothing to read; returns a new request without touching the buffer.
     */
    public static CopyServerRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
        RawCopyServerRequest request = new RawCopyServerRequest();
        return new CopyServerRequestEnvelope(request);
    }

    public static void writeBody(RawCopyServerRequest request, XByteBuffer buffer) {
    }

    /**
     * Ignores both arguments, which matches encode emitting nothing, so no bits of the compressed
     * stream belong to this request.
     */
    public static CopyServerRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
        RawCopyServerRequest request = new RawCopyServerRequest();
        return new CopyServerRequestEnvelope(request);
    }

    public static void encode(RawCopyServerRequest request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    }

    /**
     * Factory instance tagged with PSEUDOCopyServer; it reports no sequence number and no
     * synchronous handling, the same as the envelope's own hasSequenceNumber.
     */
    public static final IRequestFactory<RawCopyServerRequest> factory = new IRequestFactory<RawCopyServerRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOCopyServer;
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
        public CopyServerRequestEnvelope create(RawCopyServerRequest request) {
            return new CopyServerRequestEnvelope(request);
        }

        @Override
        public CopyServerRequestEnvelope readBody(int clientIndex, long requestIndex, byte minorOp, int length, XByteBuffer buffer) throws ErrorException {
            return CopyServerRequestEnvelope.readBody(buffer);
        }

        @Override
        public CopyServerRequestEnvelope decode(long requestIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return CopyServerRequestEnvelope.decode(clientCache, buffer);
        }

        // Returns t itself, since the request holds nothing the translator could remap.
        @Override
        public RawCopyServerRequest translate(RawCopyServerRequest t, ITranslator translator) {
            return t;
        }
    };

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        return 4;
    }

    /**
     * getSize of 4, minus the 4 bytes that are not part of the body, gives the 0 requested from
     * the pipe here.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> pipe) {
        XByteBuffer buffer = pipe.need(0);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
