/*
 * Wraps the X GetScreenSaver request, which carries no fields beyond its header. Every path that
 * builds an envelope (the factory, readBody, decode and create) pairs a client index with a
 * sequence number in a new RawGetScreenSaverRequest. Reading, writing, encoding and decoding move
 * no body bytes, and the factory hands the static methods to the generic request machinery.
 */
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
import com.meldavex.rx.xserver.clientconnector.request.RawGetScreenSaverRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetScreenSaverRequestEnvelope extends XRequestEnvelope<RawGetScreenSaverRequest>
{
    /**
     * Factory registered under OpCode.GET_SCREEN_SAVER with no minor opcode; it marks the request
     * as synchronous and sequence-numbered, matching the envelope's own isSynchronous override.
     */
    static public final IRequestFactory<RawGetScreenSaverRequest> factory = new IRequestFactory<RawGetScreenSaverRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_SCREEN_SAVER;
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
        public GetScreenSaverRequestEnvelope create(RawGetScreenSaverRequest request) {
            return new GetScreenSaverRequestEnvelope(request);
        }

        // detail, totalSize and buffer go unused because the request has no body to parse.
        @Override
        public GetScreenSaverRequestEnvelope readBody(
                int clientIndex,
                long sequenceNumber,
                byte detail,
                int totalSize,
                XByteBuffer buffer) throws ErrorException {
            return GetScreenSaverRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GetScreenSaverRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            return GetScreenSaverRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }

        // The recorded request has nothing to remap, so only the translator's client index and
        // sequence number go into the new request.
        @Override
        public RawGetScreenSaverRequest translate(RawGetScreenSaverRequest request, ITranslator translator) {
            return new RawGetScreenSaverRequest(translator.getClientIndex(),
                                                translator.getSequenceNumber());
        }
    };


    /**
     * Builds a fresh envelope straight from raw fields; it matches readBody except that it never
     * touches a buffer.
     */
    public static GetScreenSaverRequestEnvelope create(int clientIndex, long sequenceNumber) {
        RawGetScreenSaverRequest request = new RawGetScreenSaverRequest(clientIndex, sequenceNumber);
        return new GetScreenSaverRequestEnvelope(request);
    }

    public static GetScreenSaverRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        RawGetScreenSaverRequest request = new RawGetScreenSaverRequest(clientIndex, sequenceNumber);
        return new GetScreenSaverRequestEnvelope(request);
    }

    public static void writeBody(RawGetScreenSaverRequest request, XByteBuffer buffer) {
        // No body
    }

    /**
     * decode takes the client index from clientCache.index and reads nothing from decodeBuffer,
     * mirroring encode, which writes nothing; both sides must stay empty or the compressed stream
     * would fall out of step.
     */
    public static GetScreenSaverRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        RawGetScreenSaverRequest request = new RawGetScreenSaverRequest(clientCache.index, sequenceNumber);
        return new GetScreenSaverRequestEnvelope(request);
    }

    public static void encode(RawGetScreenSaverRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // No body
    }

    public GetScreenSaverRequestEnvelope(RawGetScreenSaverRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * The total size in bytes is just the 4-byte request header, since there is no body.
     */
    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Asks for a zero-byte body region, consistent with getSize covering the header only.
        XByteBuffer buffer = outputBuffer.need(0);
        GetScreenSaverRequestEnvelope.writeBody(this.request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        GetScreenSaverRequestEnvelope.encode(this.request, clientCache, requestCache, encodeBuffer);
    }
}
