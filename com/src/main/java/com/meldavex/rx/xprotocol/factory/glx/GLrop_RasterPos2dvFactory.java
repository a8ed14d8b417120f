/*
 * Converts the body of a render command made of two 64-bit floats between raw X wire bytes and the
 * compressed stream. Both read paths wrap the values, the X_GLrop_RasterPos2dv opcode and the
 * caller's length in a RawGLrop_RasterPos2dv. Both write paths emit only the two values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos2dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_RasterPos2dv.class)
public final class GLrop_RasterPos2dvFactory implements IRenderCmdFactory<RawGLrop_RasterPos2dv> {

    /**
     * Holds no state, so one instance serves every command of this type.
     */
    public static final GLrop_RasterPos2dvFactory instance = new GLrop_RasterPos2dvFactory();

    @Override
    public RawGLrop_RasterPos2dv readBody(int length, XByteBuffer buffer) {
        // The array length of two sets how many values are taken, so the body is 2 × 8 = 16 bytes.
        final double[] v = new double[2];
        buffer.getLISTofFLOAT64(v);
        return new RawGLrop_RasterPos2dv(GLXRenderOpcode.X_GLrop_RasterPos2dv, length, v);
    }

    @Override
    public void writeBody(RawGLrop_RasterPos2dv command, XByteBuffer buffer) {
        buffer.putLISTofFLOAT64(command.v);
    }

    @Override
    public RawGLrop_RasterPos2dv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // The count of two passed here must equal the length of command.v that encode writes; a v
        // of another length would leave the two sides out of step.
        final double[] v = buffer.decodeLISTofFLOAT64(2);
        return new RawGLrop_RasterPos2dv(GLXRenderOpcode.X_GLrop_RasterPos2dv, length, v);
    }

    @Override
    public void encode(RawGLrop_RasterPos2dv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeLISTofFLOAT64(command.v);
    }

}
