/*
 * Converts the single double-precision fog coordinate v of a FogCoorddv command between a
 * RawGLrop_FogCoorddv object and the wire. readBody and writeBody use raw XByteBuffer bytes, and
 * decode and encode use the compressed stream. The opcode is always the FogCoorddv constant, and
 * length is passed through from the caller.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FogCoorddv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_FogCoorddv.class)
public final class GLrop_FogCoorddvFactory implements IRenderCmdFactory<RawGLrop_FogCoorddv> {

    /**
     * One stateless instance shared by all callers.
     */
    public static final GLrop_FogCoorddvFactory instance = new GLrop_FogCoorddvFactory();

    @Override
    public RawGLrop_FogCoorddv readBody(final int length, final XByteBuffer buffer) {
        // The body is one 64-bit float, 8 bytes.
        final double v = buffer.getFLOAT64();
        return new RawGLrop_FogCoorddv(GLXRenderOpcode.X_GLrop_FogCoorddv, length, v);
    }

    @Override
    public void writeBody(final RawGLrop_FogCoorddv command, final XByteBuffer buffer) {
        buffer.putFLOAT64(command.v);
    }

    @Override
    public RawGLrop_FogCoorddv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                      final RequestCache requestCache, final XDecodeBuffer buffer) {

        // Uses the FLOAT64 codec to match encode; a narrower codec on either side would misalign
        // every command that follows.
        final double v = buffer.decodeFLOAT64();
        return new RawGLrop_FogCoorddv(GLXRenderOpcode.X_GLrop_FogCoorddv, length, v);
    }

    @Override
    public void encode(final RawGLrop_FogCoorddv command, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer buffer) {
        buffer.encodeFLOAT64(command.v);
    }

}
