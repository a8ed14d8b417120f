/*
 * Translates a GLX request that deletes a list of texture ids between the X wire body, the
 * forwarder's compressed stream and a RawGLsop_DeleteTextures record whose ids sit inside a
 * RawGL_DeleteTextures data object. The static factory pairs the GLX major opcode and the
 * X_GLsop_DeleteTextures minor opcode with the static read, decode and translate routines, and the
 * instance methods forward to the static writeBody and encode. Every path uses the order tag,
 * count, ids. Any change to that order must be made on both the reading and the writing side.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import java.nio.BufferUnderflowException;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DeleteTextures;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeleteTextures;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_DeleteTexturesEnvelope extends XRequestEnvelope<RawGLsop_DeleteTextures> {

    /**
     * Factory for this request: it reports a sequence number and answers false for synchronous
     * handling, and routes the body work to the static methods below.
     */
    public static final IRequestFactory<RawGLsop_DeleteTextures> factory = new IRequestFactory<RawGLsop_DeleteTextures>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return GLXOpCode.X_GLsop_DeleteTextures;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public GLsop_DeleteTexturesEnvelope create(RawGLsop_DeleteTextures request) {
            return new GLsop_DeleteTexturesEnvelope(request);
        }

        // The detail byte is discarded; length is passed along so readBody can limit the texture
        // count.
        @Override
        public GLsop_DeleteTexturesEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            byte detail,
            int length,
            XByteBuffer buffer
        ) throws ErrorException {
            return GLsop_DeleteTexturesEnvelope.readBody(
                clientIndex,
                sequenceNumber,
                length,
                buffer
            );
        }

        @Override
        public GLsop_DeleteTexturesEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer
        ) {
            return GLsop_DeleteTexturesEnvelope.decode(
                sequenceNumber,
                requestCache,
                clientCache,
                buffer
            );
        }

        // Creates a copy bearing the translator's client index and sequence number while passing
        // on the tag and the same data reference.
        @Override
        public RawGLsop_DeleteTextures translate(RawGLsop_DeleteTextures request, ITranslator translator) {
            return new RawGLsop_DeleteTextures(
                translator.getClientIndex(),
                translator.getSequenceNumber(),
                request.tag,
                request.data
            );
        }

    };


    /**
     * Size is 12 fixed bytes plus 4 for each texture id, based on the textures array length; 2
     * textures give 12 + 8 = 20 bytes.
     */
    public static int getSize (RawGLsop_DeleteTextures arg) {
        int size = 12; // header
        size += 4*arg.data.textures.length;
        return size;
    }

    public static GLsop_DeleteTexturesEnvelope create(
        int clientIndex,
        long sequenceNumber,
        int tag,
        RawGL_DeleteTextures data
    ) {
        RawGLsop_DeleteTextures request = new RawGLsop_DeleteTextures(
            clientIndex,
            sequenceNumber,
            tag,
            data
        );
        return new GLsop_DeleteTexturesEnvelope(request);
    }

    /**
     * Reads the tag, a signed count and then that many 32-bit texture ids.
     */
    public static GLsop_DeleteTexturesEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int n = buffer.getINT32();
        // Throws before allocating when the count is negative or exceeds length, so an impossible
        // count does not size the array.
        if (n < 0 || n > length) {
            throw new BufferUnderflowException();
        }
        int[] textures = new int[n];
        // Fills the whole array, consuming n 32-bit words from the buffer.
        buffer.getLISTofCARD32asInt(textures);
        RawGL_DeleteTextures data = new RawGL_DeleteTextures(n, textures);
        RawGLsop_DeleteTextures request = new RawGLsop_DeleteTextures(clientIndex, sequenceNumber, tag, data);
        return new GLsop_DeleteTexturesEnvelope(request);
    }

    public static void writeBody(RawGLsop_DeleteTextures request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putINT32(request.data.n);
        buffer.putLISTofCARD32asInt(request.data.textures);
    }

    /**
     * Reads the same three fields from the compressed stream and uses clientCache.index as the
     * client index.
     */
    public static GLsop_DeleteTexturesEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int n = buffer.decodeINT32();
        // The list is read with the count decoded just before it, which is why encode writes n
        // ahead of the ids.
        int[] textures = buffer.decodeLISTofCARD32asInt(n);
        RawGL_DeleteTextures data = new RawGL_DeleteTextures(n, textures);
        RawGLsop_DeleteTextures request = new RawGLsop_DeleteTextures(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_DeleteTexturesEnvelope(request);
    }

    /**
     * Emits tag, count and ids in the order decode consumes them.
     */
    public static void encode(RawGLsop_DeleteTextures request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeINT32(request.data.n);
        buffer.encodeLISTofCARD32asInt(request.data.textures);
    }

    public GLsop_DeleteTexturesEnvelope(RawGLsop_DeleteTextures request) {
        super (request);
    }

    @Override
    public int getSize () {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The static writeBody covers tag, count and ids only, so 4 bytes are subtracted from the
        // total; 2 textures need 20 - 4 = 16 bytes, i.e. 4 + 4 + 8.
        int size = getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

}
