/*
 * Translates the body of a GLX render command made of three 32-bit floats, x, y and z, between raw
 * wire bytes and the compressor's coded stream. readBody and writeBody handle the uncompressed
 * XByteBuffer layout, while decode and encode handle XDecodeBuffer and XEncodeBuffer. Each pair
 * must keep the x, y, z order, because the values are positional and carry no tags.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Scalef;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Scalef.class)
public final class GLrop_ScalefFactory implements IRenderCmdFactory<RawGLrop_Scalef>
{
    /**
     * Shared instance; no fields, so one object can be used for every command.
     */
    public static final GLrop_ScalefFactory instance = new GLrop_ScalefFactory();

    /**
     * Consumes 12 bytes, three FLOAT32 values of 4 bytes each; the length argument is passed
     * through without being checked against those 12 bytes.
     */
    @Override
    public RawGLrop_Scalef readBody(final int length, final XByteBuffer byteBuffer)
    {
        final float x = byteBuffer.getFLOAT32();
        final float y = byteBuffer.getFLOAT32();
        final float z = byteBuffer.getFLOAT32();
        return new RawGLrop_Scalef(GLXRenderOpcode.X_GLrop_Scalef, length, x, y, z);
    }

    /**
     * Writes the three floats in the order readBody reads them, giving a 12-byte body.
     */
    @Override
    public void writeBody(final RawGLrop_Scalef value, final XByteBuffer byteBuffer)
    {
        byteBuffer.putFLOAT32(value.x);
        byteBuffer.putFLOAT32(value.y);
        byteBuffer.putFLOAT32(value.z);
    }

    /**
     * Reads back exactly the three floats encode writes, in the same order, with no padding
     * between them.
     */
    @Override
    public RawGLrop_Scalef decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                  final RequestCache requestCache,
                                  final XDecodeBuffer xDecodeBuffer)
    {
        final float x = xDecodeBuffer.decodeFLOAT32();
        final float y = xDecodeBuffer.decodeFLOAT32();
        final float z = xDecodeBuffer.decodeFLOAT32();
        return new RawGLrop_Scalef(GLXRenderOpcode.X_GLrop_Scalef, length, x, y, z);
    }

    @Override
    public void encode(final RawGLrop_Scalef value, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache,
                       final XEncodeBuffer xEncodeBuffer)
    {
        xEncodeBuffer.encodeFLOAT32(value.x);
        xEncodeBuffer.encodeFLOAT32(value.y);
        xEncodeBuffer.encodeFLOAT32(value.z);
    }
}
