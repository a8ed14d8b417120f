/*
 * Handles EvalCoord1fv, the single-precision form of the one-coordinate evaluator command,
 * converting its u value to and from a RawGLrop_EvalCoord1fv object. readBody and writeBody work
 * on raw XByteBuffer bytes, and decode and encode work on the compressed stream. The opcode is not
 * read from the buffer; it comes from the X_GLrop_EvalCoord1fv constant, while length is passed
 * through unchanged.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalCoord1fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_EvalCoord1fv.class)
public final class GLrop_EvalCoord1fvFactory implements IRenderCmdFactory<RawGLrop_EvalCoord1fv> {

    /**
     * One stateless instance shared by all callers.
     */
    public static final GLrop_EvalCoord1fvFactory instance = new GLrop_EvalCoord1fvFactory();

    @Override
    public RawGLrop_EvalCoord1fv readBody(final int length, final XByteBuffer buffer) {
        // Reads one 32-bit float, 4 bytes. Keeping u a float, not a double, means writeBody writes
        // back the same width that was read.
        final float u = buffer.getFLOAT32();
        return new RawGLrop_EvalCoord1fv(GLXRenderOpcode.X_GLrop_EvalCoord1fv, length, u);
    }

    @Override
    public void writeBody(final RawGLrop_EvalCoord1fv command, final XByteBuffer buffer) {
        buffer.putFLOAT32(command.u);
    }

    @Override
    public RawGLrop_EvalCoord1fv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                        final RequestCache requestCache, final XDecodeBuffer buffer) {

        // Must use the same FLOAT32 codec as encode, or every command decoded after it would read
        // misaligned data.
        final float u = buffer.decodeFLOAT32();
        return new RawGLrop_EvalCoord1fv(GLXRenderOpcode.X_GLrop_EvalCoord1fv, length, u);
    }

    @Override
    public void encode(final RawGLrop_EvalCoord1fv command, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer buffer) {
        buffer.encodeFLOAT32(command.u);
    }

}
