/*
 * Converts the body of a render command made of two 32-bit floats between raw X wire bytes and the
 * compressed stream. Both read paths wrap the values, the X_GLrop_RasterPos2fv opcode and the
 * caller's length in a RawGLrop_RasterPos2fv. Both write paths emit only the two values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos2fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_RasterPos2fv.class)
public final class GLrop_RasterPos2fvFactory implements IRenderCmdFactory<RawGLrop_RasterPos2fv> {

    /**
     * Holds no state, so one instance serves every command of this type.
     */
    public static final GLrop_RasterPos2fvFactory instance = new GLrop_RasterPos2fvFactory();

    @Override
    public RawGLrop_RasterPos2fv readBody(int length, XByteBuffer buffer) {
        // The array length of two sets how many values are taken, so the body is 2 × 4 = 8 bytes.
        final float[] v = new float[2];
        buffer.getLISTofFLOAT32(v);
        return new RawGLrop_RasterPos2fv(GLXRenderOpcode.X_GLrop_RasterPos2fv, length, v);
    }

    @Override
    public void writeBody(RawGLrop_RasterPos2fv command, XByteBuffer buffer) {
        buffer.putLISTofFLOAT32(command.v);
    }

    @Override
    public RawGLrop_RasterPos2fv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // The count of two passed here must equal the length of command.v that encode writes; any
        // other length would put the two sides out of step.
        final float[] v = buffer.decodeLISTofFLOAT32(2);
        return new RawGLrop_RasterPos2fv(GLXRenderOpcode.X_GLrop_RasterPos2fv, length, v);
    }

    @Override
    public void encode(RawGLrop_RasterPos2fv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeLISTofFLOAT32(command.v);
    }

}
