/*
 * Converts the body of a GLX render command holding an array of three 32-bit floats between raw
 * wire bytes and the compressor's coded stream. readBody and writeBody handle the uncompressed
 * XByteBuffer layout, and decode and encode handle the compressed one. Reads always produce three
 * elements, while writes emit the whole of value.v, so v needs exactly three entries.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_SecondaryColor3fv.class)
public final class GLrop_SecondaryColor3fvFactory implements IRenderCmdFactory<RawGLrop_SecondaryColor3fv>
{
    /**
     * Shared instance; the factory keeps no state between calls.
     */
    public static final GLrop_SecondaryColor3fvFactory instance = new GLrop_SecondaryColor3fvFactory();

    @Override
    public RawGLrop_SecondaryColor3fv readBody(final int length, final XByteBuffer byteBuffer)
    {
        // The array length of three fixes the read at three FLOAT32 values, 3 × 4 = 12 bytes,
        // already a multiple of four, so no padding follows.
        final float[] v = new float[3];
        byteBuffer.getLISTofFLOAT32(v);
        return new RawGLrop_SecondaryColor3fv(GLXRenderOpcode.X_GLrop_SecondaryColor3fv, length, v);
    }

    @Override
    public void writeBody(final RawGLrop_SecondaryColor3fv value, final XByteBuffer byteBuffer)
    {
        // Writes every element of value.v; three elements give the 12-byte body that readBody
        // reads.
        byteBuffer.putLISTofFLOAT32(value.v);
    }

    @Override
    public RawGLrop_SecondaryColor3fv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                             final RequestCache requestCache,
                                             final XDecodeBuffer xDecodeBuffer)
    {
        // Decodes a fixed count of three floats, mirroring encode for a three-element array.
        final float[] v = xDecodeBuffer.decodeLISTofFLOAT32(3);
        return new RawGLrop_SecondaryColor3fv(GLXRenderOpcode.X_GLrop_SecondaryColor3fv, length, v);
    }

    @Override
    public void encode(final RawGLrop_SecondaryColor3fv value, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache,
                       final XEncodeBuffer xEncodeBuffer)
    {
        xEncodeBuffer.encodeLISTofFLOAT32(value.v);
    }
}
