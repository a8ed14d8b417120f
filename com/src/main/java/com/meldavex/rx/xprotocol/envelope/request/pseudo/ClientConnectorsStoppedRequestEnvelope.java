/*
 * Wraps a pseudo-request that has no fields, so every path through it only builds or passes along
 * an empty RawClientConnectorsStoppedRequest. The static readBody, writeBody, decode and encode
 * methods form the codec for plain XByteBuffers and for the compressed XEncodeBuffer/XDecodeBuffer
 * streams. The instance overrides delegate to them with the wrapped request, and the shared
 * factory routes the generic IRequestFactory calls to the same statics. Because the body is empty,
 * reading and decoding consume nothing, writing and encoding emit nothing, and getSize reports
 * only 4 bytes, none of which writeBody produces.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientConnectorsStoppedRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope class for protocol version of the ClientConnectorsStoppedRequest raw protocol datastructure.
 */
public final class ClientConnectorsStoppedRequestEnvelope extends XRequestEnvelope<RawClientConnectorsStoppedRequest>  {

    public ClientConnectorsStoppedRequestEnvelope(RawClientConnectorsStoppedRequest request) {
        super(request);
    }

    /**
     * Builds an envelope around a new request; no arguments are needed since the request carries
     * no values.
     */
    public static ClientConnectorsStoppedRequestEnvelope create() {
        RawClientConnectorsStoppedRequest request = new RawClientConnectorsStoppedRequest();
        return new ClientConnectorsStoppedRequestEnvelope(request);
    }

    /**
     * Reads nothing from the buffer, because the body is zero bytes long, and returns a new
     * request.
     */
    public static ClientConnectorsStoppedRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
        RawClientConnectorsStoppedRequest request = new RawClientConnectorsStoppedRequest();
        return new ClientConnectorsStoppedRequestEnvelope(request);
    }

    public static void writeBody(RawClientConnectorsStoppedRequest request, XByteBuffer buffer) {
    }

    /**
     * Neither clientCache nor buffer is consulted, which matches encode writing nothing; the two
     * must stay empty together or the compressed stream would fall out of step.
     */
    public static ClientConnectorsStoppedRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
        RawClientConnectorsStoppedRequest request = new RawClientConnectorsStoppedRequest();
        return new ClientConnectorsStoppedRequestEnvelope(request);
    }

    /**
     * Emits nothing, so no part of the compressed stream belongs to this request.
     */
    public static void encode(RawClientConnectorsStoppedRequest request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    }

    /**
     * Factory shared by all instances, registered under the PSEUDO_REQUEST major opcode and the
     * PSEUDOStoppedClientConnectors minor opcode; its readBody and decode ignore the index, length
     * and cache arguments and call the statics above.
     */
    public static final IRequestFactory<RawClientConnectorsStoppedRequest> factory = new IRequestFactory<RawClientConnectorsStoppedRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOStoppedClientConnectors;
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
        public ClientConnectorsStoppedRequestEnvelope create(RawClientConnectorsStoppedRequest request) {
            return new ClientConnectorsStoppedRequestEnvelope(request);
        }

        @Override
        public ClientConnectorsStoppedRequestEnvelope readBody(int clientIndex, long requestIndex, byte minorOp, int length, XByteBuffer buffer) throws ErrorException {
            return ClientConnectorsStoppedRequestEnvelope.readBody(buffer);
        }

        @Override
        public ClientConnectorsStoppedRequestEnvelope decode(long requestIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return ClientConnectorsStoppedRequestEnvelope.decode(clientCache, buffer);
        }

        // Returns the same request object, since it holds no index or atom for the translator to
        // remap.
        @Override
        public RawClientConnectorsStoppedRequest translate(RawClientConnectorsStoppedRequest t, ITranslator translator) {
            return t;
        }
    };

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * 4 bytes in total with an empty body; writeBody asks the pipe for getSize() minus 4, here 0.
     */
    @Override
    public int getSize() {
        return 4;
    }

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
