/*
 * Translates the body of a GLX render command holding four 64-bit floats (angle, then x, y and z)
 * between raw bytes and the compressor's coded form. readBody and writeBody handle the plain
 * XByteBuffer layout, while decode and encode handle the compressed one. Within each pair the
 * fields must go in the same order, or on the far side the angle would land in a coordinate slot.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Rotated;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Rotated.class)
public final class GLrop_RotatedFactory implements IRenderCmdFactory<RawGLrop_Rotated>
{
    /**
     * Shared instance; the factory keeps no state between calls.
     */
    public static final GLrop_RotatedFactory instance = new GLrop_RotatedFactory();

    /**
     * Consumes 32 bytes, four FLOAT64 values of 8 bytes each, in the order angle, x, y, z; the
     * length argument is passed through unchanged.
     */
    @Override
    public RawGLrop_Rotated readBody(final int length, final XByteBuffer byteBuffer)
    {
        final double angle = byteBuffer.getFLOAT64();
        final double x = byteBuffer.getFLOAT64();
        final double y = byteBuffer.getFLOAT64();
        final double z = byteBuffer.getFLOAT64();
        return new RawGLrop_Rotated(GLXRenderOpcode.X_GLrop_Rotated, length, angle, x, y, z);
    }

    /**
     * Writes the same four doubles in the order readBody reads them, so a read followed by a write
     * reproduces the 32-byte body.
     */
    @Override
    public void writeBody(final RawGLrop_Rotated value, final XByteBuffer byteBuffer)
    {
        byteBuffer.putFLOAT64(value.angle);
        byteBuffer.putFLOAT64(value.x);
        byteBuffer.putFLOAT64(value.y);
        byteBuffer.putFLOAT64(value.z);
    }

    /**
     * Reads the four doubles in the order encode writes them; the compressed body has no count or
     * padding ahead of them.
     */
    @Override
    public RawGLrop_Rotated decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                   final RequestCache requestCache,
                                   final XDecodeBuffer xDecodeBuffer)
    {
        final double angle = xDecodeBuffer.decodeFLOAT64();
        final double x = xDecodeBuffer.decodeFLOAT64();
        final double y = xDecodeBuffer.decodeFLOAT64();
        final double z = xDecodeBuffer.decodeFLOAT64();
        return new RawGLrop_Rotated(GLXRenderOpcode.X_GLrop_Rotated, length, angle, x, y, z);
    }

    @Override
    public void encode(final RawGLrop_Rotated value, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer xEncodeBuffer)
    {
        xEncodeBuffer.encodeFLOAT64(value.angle);
        xEncodeBuffer.encodeFLOAT64(value.x);
        xEncodeBuffer.encodeFLOAT64(value.y);
        xEncodeBuffer.encodeFLOAT64(value.z);
    }
}
