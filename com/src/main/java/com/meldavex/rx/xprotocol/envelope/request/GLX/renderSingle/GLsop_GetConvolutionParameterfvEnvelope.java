/*
 * Wraps a GLX request whose body is three 32-bit values (tag, target, pname) and converts it
 * between three forms. readBody and writeBody handle raw wire bytes, decode and encode handle the
 * forwarder's compressed stream, and the factory's translate makes a replay copy. Every route ends
 * by wrapping a RawGLsop_GetConvolutionParameterfv in a new envelope. The size is fixed, so
 * neither the raw nor the compressed form reads or writes a length.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetConvolutionParameterfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * request wrapper.
 *
 */
public final class GLsop_GetConvolutionParameterfvEnvelope extends XRequestEnvelope<RawGLsop_GetConvolutionParameterfv> {
    /**
     * Factory routines keyed by the GLX major opcode plus this minor opcode; hasSequenceNumber and
     * isSynchronous both report true, matching the instance's own isSynchronous.
     */
    public static final IRequestFactory<RawGLsop_GetConvolutionParameterfv> factory = new IRequestFactory<RawGLsop_GetConvolutionParameterfv>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetConvolutionParameterfv;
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
        public GLsop_GetConvolutionParameterfvEnvelope create(RawGLsop_GetConvolutionParameterfv request) {
            return new GLsop_GetConvolutionParameterfvEnvelope(request);
        }

        // The detail byte and length are ignored because the body always holds exactly three
        // CARD32 fields.
        @Override
        public GLsop_GetConvolutionParameterfvEnvelope readBody(int clientIndex, long sequenceNumber,
                                                         byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_GetConvolutionParameterfvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        // Delegates to the static decode, which takes the client index from clientCache instead of
        // from an argument.
        @Override
        public GLsop_GetConvolutionParameterfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                              ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetConvolutionParameterfvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Keeps tag, target and pname but takes the client index and sequence number from the
        // translator, so the copy is numbered by the translator rather than by the recorded
        // request.
        @Override
        public RawGLsop_GetConvolutionParameterfv translate(RawGLsop_GetConvolutionParameterfv request, ITranslator translator) {
            return new RawGLsop_GetConvolutionParameterfv(translator.getClientIndex(),
                translator.getSequenceNumber(), request.tag, request.target, request.pname);
        }
    };

    /**
     * Builds an envelope from field values; requestId fills the same slot that the factory's
     * readBody fills with the sequence number.
     */
    public static GLsop_GetConvolutionParameterfvEnvelope create(
                int clientIndex,
                long requestId,
                int tag,
                int target,
                int pname
            ) {
        RawGLsop_GetConvolutionParameterfv request = new RawGLsop_GetConvolutionParameterfv(
                        clientIndex,
                        requestId,
                        tag,
                        target,
                        pname
                    );

        return new GLsop_GetConvolutionParameterfvEnvelope(request);
    }

    /**
     * Reads three consecutive CARD32 values in tag, target, pname order; this order must match
     * writeBody or the fields would trade places on a round trip.
     */
    public static GLsop_GetConvolutionParameterfvEnvelope readBody(
            int clientIndex,
            long requestId,
            XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int target = buffer.getCARD32asInt();
        int pname = buffer.getCARD32asInt();
        RawGLsop_GetConvolutionParameterfv request = new RawGLsop_GetConvolutionParameterfv(
                        clientIndex,
                        requestId,
                        tag,
                        target,
                        pname
                    );

        return new GLsop_GetConvolutionParameterfvEnvelope(request);
    }

    /**
     * Puts the 12-byte body in the same order that readBody reads it.
     */
    public static void writeBody(RawGLsop_GetConvolutionParameterfv request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.target);
        buffer.putCARD32asInt(request.pname);
    }

    /**
     * Decodes the fields in the order encode wrote them; requestCache is not used, and the client
     * index comes from clientCache.index.
     */
    public static GLsop_GetConvolutionParameterfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int target = buffer.decodeCARD32asInt();
        int pname = buffer.decodeCARD32asInt();
        RawGLsop_GetConvolutionParameterfv request = new RawGLsop_GetConvolutionParameterfv(
                        clientCache.index,
                        sequenceNumber,
                        tag,
                        target,
                        pname
                    );

        return new GLsop_GetConvolutionParameterfvEnvelope(request);
    }

    /**
     * Encodes tag, target and pname in the order decode expects; clientCache and requestCache are
     * not used.
     */
    public static void encode(RawGLsop_GetConvolutionParameterfv request, ForwarderClientState clientCache,
                SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeCARD32asInt(request.pname);
    }
    public GLsop_GetConvolutionParameterfvEnvelope(RawGLsop_GetConvolutionParameterfv request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Total bytes: 12 for the three CARD32 fields plus 4 more that writeBody does not write.
     */
    @Override
    public int getSize() {
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves only the 12 body bytes, getSize minus 4, before the static writeBody fills
        // them.
        XByteBuffer target = buffer.need(12);
        writeBody(request, target);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
