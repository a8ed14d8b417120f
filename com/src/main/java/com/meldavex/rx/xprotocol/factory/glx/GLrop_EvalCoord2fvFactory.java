/*
 * Converts the two single-precision coordinates u0 and u1 of an EvalCoord2fv command between a
 * RawGLrop_EvalCoord2fv object and its wire forms. Raw XByteBuffer bytes go through readBody and
 * writeBody, and the compressed stream goes through decode and encode. Every method handles u0
 * first and then u1. Each rebuilt command gets the X_GLrop_EvalCoord2fv opcode and the length the
 * caller passes in, not values taken from the buffer.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalCoord2fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_EvalCoord2fv.class)
public final class GLrop_EvalCoord2fvFactory implements IRenderCmdFactory<RawGLrop_EvalCoord2fv> {

    /**
     * One shared instance; the class has no mutable state.
     */
    public static final GLrop_EvalCoord2fvFactory instance = new GLrop_EvalCoord2fvFactory();

    @Override
    public RawGLrop_EvalCoord2fv readBody(final int length, final XByteBuffer buffer) {
        // Two 32-bit floats, 8 bytes in total, read in the same order that writeBody writes them.
        final float u0 = buffer.getFLOAT32();
        final float u1 = buffer.getFLOAT32();
        return new RawGLrop_EvalCoord2fv(GLXRenderOpcode.X_GLrop_EvalCoord2fv, length, u0, u1);
    }

    @Override
    public void writeBody(final RawGLrop_EvalCoord2fv command, final XByteBuffer buffer) {
        buffer.putFLOAT32(command.u0);
        buffer.putFLOAT32(command.u1);
    }

    @Override
    public RawGLrop_EvalCoord2fv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                        final RequestCache requestCache, final XDecodeBuffer buffer) {

        // The order and width here must match encode exactly: FLOAT32 for u0, then for u1.
        final float u0 = buffer.decodeFLOAT32();
        final float u1 = buffer.decodeFLOAT32();
        return new RawGLrop_EvalCoord2fv(GLXRenderOpcode.X_GLrop_EvalCoord2fv, length, u0, u1);
    }

    @Override
    public void encode(final RawGLrop_EvalCoord2fv command, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer buffer) {
        buffer.encodeFLOAT32(command.u0);
        buffer.encodeFLOAT32(command.u1);
    }

}
