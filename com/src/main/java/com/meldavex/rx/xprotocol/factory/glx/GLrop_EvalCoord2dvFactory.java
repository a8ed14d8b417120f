/*
 * Converts the two double-precision coordinates u0 and u1 of an EvalCoord2dv command between a
 * RawGLrop_EvalCoord2dv object and the wire. readBody and writeBody use raw XByteBuffer bytes, and
 * decode and encode use the compressed stream. All four methods take u0 before u1, and that shared
 * order is what lets a command round-trip. The opcode is always the EvalCoord2dv constant, and the
 * caller's length is stored on the command as given.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalCoord2dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_EvalCoord2dv.class)
public final class GLrop_EvalCoord2dvFactory implements IRenderCmdFactory<RawGLrop_EvalCoord2dv> {

    /**
     * Stateless singleton used for every EvalCoord2dv command.
     */
    public static final GLrop_EvalCoord2dvFactory instance = new GLrop_EvalCoord2dvFactory();

    @Override
    public RawGLrop_EvalCoord2dv readBody(final int length, final XByteBuffer buffer) {
        // The body is two 64-bit floats, 16 bytes in all. Swapping these reads without also
        // swapping writeBody would exchange u0 and u1.
        final double u0 = buffer.getFLOAT64();
        final double u1 = buffer.getFLOAT64();
        return new RawGLrop_EvalCoord2dv(GLXRenderOpcode.X_GLrop_EvalCoord2dv, length, u0, u1);
    }

    @Override
    public void writeBody(final RawGLrop_EvalCoord2dv command, final XByteBuffer buffer) {
        buffer.putFLOAT64(command.u0);
        buffer.putFLOAT64(command.u1);
    }

    @Override
    public RawGLrop_EvalCoord2dv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                        final RequestCache requestCache, final XDecodeBuffer buffer) {

        // Same u0-then-u1 order as encode; the two methods must change together.
        final double u0 = buffer.decodeFLOAT64();
        final double u1 = buffer.decodeFLOAT64();
        return new RawGLrop_EvalCoord2dv(GLXRenderOpcode.X_GLrop_EvalCoord2dv, length, u0, u1);
    }

    @Override
    public void encode(final RawGLrop_EvalCoord2dv command, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer buffer) {
        buffer.encodeFLOAT64(command.u0);
        buffer.encodeFLOAT64(command.u1);
    }

}
