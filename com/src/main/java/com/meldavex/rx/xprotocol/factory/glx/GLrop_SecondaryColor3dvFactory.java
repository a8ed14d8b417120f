/*
 * Converts the body of a GLX render command holding an array of three 64-bit floats between raw
 * bytes and the compressor's coded form. readBody and writeBody use the XByteBuffer layout, while
 * decode and encode use XDecodeBuffer and XEncodeBuffer. Reading always yields a three-element
 * array, and writing emits whatever value.v holds, so v is expected to hold three elements.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_SecondaryColor3dv.class)
public final class GLrop_SecondaryColor3dvFactory implements IRenderCmdFactory<RawGLrop_SecondaryColor3dv>
{
    /**
     * Shared instance; no fields, so it can be reused freely.
     */
    public static final GLrop_SecondaryColor3dvFactory instance = new GLrop_SecondaryColor3dvFactory();

    @Override
    public RawGLrop_SecondaryColor3dv readBody(final int length, final XByteBuffer byteBuffer)
    {
        // The array length of three sets how many FLOAT64 values are read: 3 × 8 = 24 bytes, with
        // no padding needed.
        final double[] v = new double[3];
        byteBuffer.getLISTofFLOAT64(v);
        return new RawGLrop_SecondaryColor3dv(GLXRenderOpcode.X_GLrop_SecondaryColor3dv, length, v);
    }

    @Override
    public void writeBody(final RawGLrop_SecondaryColor3dv value, final XByteBuffer byteBuffer)
    {
        // Writes every element of value.v; with three elements this is the 24-byte body readBody
        // expects.
        byteBuffer.putLISTofFLOAT64(value.v);
    }

    @Override
    public RawGLrop_SecondaryColor3dv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                             final RequestCache requestCache,
                                             final XDecodeBuffer xDecodeBuffer)
    {
        // Reads a fixed count of three, matching what encode writes for a three-element array.
        final double[] v = xDecodeBuffer.decodeLISTofFLOAT64(3);
        return new RawGLrop_SecondaryColor3dv(GLXRenderOpcode.X_GLrop_SecondaryColor3dv, length, v);
    }

    @Override
    public void encode(final RawGLrop_SecondaryColor3dv value, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache,
                       final XEncodeBuffer xEncodeBuffer)
    {
        xEncodeBuffer.encodeLISTofFLOAT64(value.v);
    }
}
