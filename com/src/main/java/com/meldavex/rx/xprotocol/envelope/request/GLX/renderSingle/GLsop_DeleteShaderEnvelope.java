/*
 * Handles a GLX request that deletes one shader, whose body is just two 32-bit words: a tag and
 * the shader id. The static factory maps the GLX major opcode and the X_GLsop_DeleteShader minor
 * opcode onto the static readBody, decode and translate routines. The instance methods wrap the
 * held RawGLsop_DeleteShader and forward to the static writeBody and encode. Because the body has
 * a fixed length, the size is a constant rather than computed from the request.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteShaderNV;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeleteShader;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_DeleteShaderEnvelope extends XRequestEnvelope<RawGLsop_DeleteShader> {

    /**
     * Factory for this request: it reports a sequence number and synchronous handling, and sends
     * the body work to the static methods below.
     */
    public static final IRequestFactory<RawGLsop_DeleteShader> factory = new IRequestFactory<RawGLsop_DeleteShader>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return GLXOpCode.X_GLsop_DeleteShader;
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
        public GLsop_DeleteShaderEnvelope create(RawGLsop_DeleteShader request) {
            return new GLsop_DeleteShaderEnvelope(request);
        }

        // Both the detail byte and length are dropped, because the body has a fixed layout and
        // needs no count check.
        @Override
        public GLsop_DeleteShaderEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            byte detail,
            int length,
            XByteBuffer buffer
        ) throws ErrorException {
            return GLsop_DeleteShaderEnvelope.readBody(
                clientIndex,
                sequenceNumber,
                buffer
            );
        }

        @Override
        public GLsop_DeleteShaderEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer
        ) {
            return GLsop_DeleteShaderEnvelope.decode(
                sequenceNumber,
                requestCache,
                clientCache,
                buffer
            );
        }

        // Keeps the tag and data reference and stamps the copy with the translator's client index
        // and sequence number.
        @Override
        public RawGLsop_DeleteShader translate(RawGLsop_DeleteShader request, ITranslator translator) {
            return new RawGLsop_DeleteShader(
                translator.getClientIndex(),
                translator.getSequenceNumber(),
                request.tag,
                request.data
            );
        }

    };



    public static GLsop_DeleteShaderEnvelope create(
        int clientIndex,
        long sequenceNumber,
        int tag,
        RawGL_DeleteShaderNV data
    ) {
        RawGLsop_DeleteShader request = new RawGLsop_DeleteShader(
            clientIndex,
            sequenceNumber,
            tag,
            data
        );
        return new GLsop_DeleteShaderEnvelope(request);
    }

    /**
     * Reads the tag and then the shader id, both as 32-bit values; no length check is made, since
     * exactly two words are consumed.
     */
    public static GLsop_DeleteShaderEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int shader = buffer.getCARD32asInt();
        RawGL_DeleteShaderNV data = new RawGL_DeleteShaderNV(shader);
        RawGLsop_DeleteShader request = new RawGLsop_DeleteShader(clientIndex, sequenceNumber, tag, data);
        return new GLsop_DeleteShaderEnvelope(request);
    }

    public static void writeBody(RawGLsop_DeleteShader request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.shader);
    }

    /**
     * Same two fields as readBody, taken from the compressed stream, with the client index coming
     * from clientCache.
     */
    public static GLsop_DeleteShaderEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int shader = buffer.decodeCARD32asInt();
        RawGL_DeleteShaderNV data = new RawGL_DeleteShaderNV(shader);
        RawGLsop_DeleteShader request = new RawGLsop_DeleteShader(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_DeleteShaderEnvelope(request);
    }

    /**
     * Emits tag then shader id, the order decode reads them in.
     */
    public static void encode(RawGLsop_DeleteShader request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.shader);
    }

    public GLsop_DeleteShaderEnvelope(RawGLsop_DeleteShader request) {
        super (request);
    }

    /**
     * The instance reports synchronous handling, as the factory does.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize () {
        // The size is fixed at 12 bytes: 4 fixed bytes ahead of the body plus the 4-byte tag and
        // the 4-byte shader id.
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The static writeBody emits only the tag and shader id, so 8 bytes, which is 12 - 4, are
        // requested.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

}
