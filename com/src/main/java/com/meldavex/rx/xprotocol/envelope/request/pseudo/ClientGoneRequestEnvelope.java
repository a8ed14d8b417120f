/*
 * Wraps the pseudo-request that reports a client as gone, whose only value, the client index, is
 * never carried in the body. Each way of building a RawClientGoneRequest takes the index from
 * context. Reading a plain buffer uses the factory's clientIndex argument, decoding a compressed
 * stream uses the ForwarderClientState's index, and replay translation uses the translator's
 * client index. Writing and encoding therefore emit nothing, and getSize reports only the 4 bytes
 * that writeBody does not write.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientGoneRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope class for protocol version of the ClientGoneRequest raw protocol datastructure.
 */
public final class ClientGoneRequestEnvelope extends XRequestEnvelope<RawClientGoneRequest>  {

    public ClientGoneRequestEnvelope(RawClientGoneRequest request) {
        super(request);
    }

    /**
     * The caller supplies the index directly; it is the only value the request holds.
     */
    public static ClientGoneRequestEnvelope create(int clientIndex) {
        RawClientGoneRequest request = new RawClientGoneRequest(clientIndex);
        return new ClientGoneRequestEnvelope(request);
    }

    /**
     * The index comes from the caller, not the buffer, which is left untouched because the body is
     * empty.
     */
    public static ClientGoneRequestEnvelope readBody(int clientIndex, XByteBuffer buffer) throws ErrorException {
        RawClientGoneRequest request = new RawClientGoneRequest(clientIndex);
        return new ClientGoneRequestEnvelope(request);
    }

    public static void writeBody(RawClientGoneRequest request, XByteBuffer buffer) {
    }

    /**
     * Takes the index from the client state passed in, so the decoder must be given the state of
     * the client the request belongs to; nothing is read from the buffer.
     */
    public static ClientGoneRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
        RawClientGoneRequest request = new RawClientGoneRequest(clientCache.index);
        return new ClientGoneRequestEnvelope(request);
    }

    /**
     * Writes nothing, because decode rebuilds the index from the ForwarderClientState it is given.
     */
    public static void encode(RawClientGoneRequest request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    }

    public static final IRequestFactory<RawClientGoneRequest> factory = new IRequestFactory<RawClientGoneRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOClientGone;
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
        public ClientGoneRequestEnvelope create(RawClientGoneRequest request) {
            return new ClientGoneRequestEnvelope(request);
        }

        // Forwards the clientIndex argument so the envelope gets its index from the connection
        // being read, not from the bytes.
        @Override
        public ClientGoneRequestEnvelope readBody(int clientIndex, long requestIndex, byte minorOp, int length, XByteBuffer buffer) throws ErrorException {
            return ClientGoneRequestEnvelope.readBody(clientIndex, buffer);
        }

        @Override
        public ClientGoneRequestEnvelope decode(long requestIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return ClientGoneRequestEnvelope.decode(clientCache, buffer);
        }

        // Builds a new request instead of returning t, setting the translator's current client
        // index in place of the recorded one; the index inside t is not used.
        @Override
        public RawClientGoneRequest translate(RawClientGoneRequest t, ITranslator translator) {
            int clientConnectorIndex = translator.getClientIndex();
            return new RawClientGoneRequest(clientConnectorIndex);
        }
    };

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * Always 4, as the body is empty; writeBody requests getSize() minus 4, which is 0 bytes.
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
