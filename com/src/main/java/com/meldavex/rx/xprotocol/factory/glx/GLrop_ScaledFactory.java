/*
 * Translates the body of a GLX render command made of three 64-bit floats, x, y and z, between raw
 * bytes and the compressor's coded stream. readBody and writeBody cover the plain XByteBuffer
 * layout, while decode and encode cover the compressed layout. Within each pair the three values
 * must be handled in the same order, since nothing in either form labels which value is which.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Scaled;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Scaled.class)
public final class GLrop_ScaledFactory implements IRenderCmdFactory<RawGLrop_Scaled>
{
    /**
     * Shared instance; the factory carries no state.
     */
    public static final GLrop_ScaledFactory instance = new GLrop_ScaledFactory();

    /**
     * Consumes 24 bytes, three FLOAT64 values of 8 bytes each, in x, y, z order; the caller's
     * length is kept as given.
     */
    @Override
    public RawGLrop_Scaled readBody(final int length, final XByteBuffer byteBuffer)
    {
        final double x = byteBuffer.getFLOAT64();
        final double y = byteBuffer.getFLOAT64();
        final double z = byteBuffer.getFLOAT64();
        return new RawGLrop_Scaled(GLXRenderOpcode.X_GLrop_Scaled, length, x, y, z);
    }

    /**
     * Writes x, y, z in the order readBody reads them, for a 24-byte body.
     */
    @Override
    public void writeBody(final RawGLrop_Scaled value, final XByteBuffer byteBuffer)
    {
        byteBuffer.putFLOAT64(value.x);
        byteBuffer.putFLOAT64(value.y);
        byteBuffer.putFLOAT64(value.z);
    }

    /**
     * Mirrors encode value for value; the compressed body is just the three coded doubles with no
     * padding.
     */
    @Override
    public RawGLrop_Scaled decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                  final RequestCache requestCache,
                                  final XDecodeBuffer xDecodeBuffer)
    {
        final double x = xDecodeBuffer.decodeFLOAT64();
        final double y = xDecodeBuffer.decodeFLOAT64();
        final double z = xDecodeBuffer.decodeFLOAT64();
        return new RawGLrop_Scaled(GLXRenderOpcode.X_GLrop_Scaled, length, x, y, z);
    }

    @Override
    public void encode(final RawGLrop_Scaled value, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache,
                       final XEncodeBuffer xEncodeBuffer)
    {
        xEncodeBuffer.encodeFLOAT64(value.x);
        xEncodeBuffer.encodeFLOAT64(value.y);
        xEncodeBuffer.encodeFLOAT64(value.z);
    }
}
