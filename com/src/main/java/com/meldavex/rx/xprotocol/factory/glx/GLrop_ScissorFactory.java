/*
 * Converts the body of a GLX render command holding four signed 32-bit integers, x, y, width and
 * height, between raw bytes and the compressor's coded form. readBody and writeBody use the plain
 * XByteBuffer layout, and decode and encode use the compressed one. Each pair must walk the fields
 * in the same order, and the values pass through as given, with no range check on any of them,
 * including negative widths or heights.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Scissor;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Scissor.class)
public final class GLrop_ScissorFactory implements IRenderCmdFactory<RawGLrop_Scissor>
{
    /**
     * Shared instance; the factory keeps nothing between calls.
     */
    public static final GLrop_ScissorFactory instance = new GLrop_ScissorFactory();

    /**
     * Consumes 16 bytes, four INT32 values of 4 bytes each, in x, y, width, height order; the
     * length argument goes into the result unchanged.
     */
    @Override
    public RawGLrop_Scissor readBody(final int length, final XByteBuffer byteBuffer)
    {
        final int x = byteBuffer.getINT32();
        final int y = byteBuffer.getINT32();
        final int width = byteBuffer.getINT32();
        final int height = byteBuffer.getINT32();
        return new RawGLrop_Scissor(GLXRenderOpcode.X_GLrop_Scissor, length, x, y, width, height);
    }

    /**
     * Writes the four integers in the order readBody reads them, so the raw body stays 16 bytes.
     */
    @Override
    public void writeBody(final RawGLrop_Scissor value, final XByteBuffer byteBuffer)
    {
        byteBuffer.putINT32(value.x);
        byteBuffer.putINT32(value.y);
        byteBuffer.putINT32(value.width);
        byteBuffer.putINT32(value.height);
    }

    /**
     * Reads the fields in the order encode writes them; swapping any two, such as width and
     * height, would shift every value on the far side.
     */
    @Override
    public RawGLrop_Scissor decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                   final RequestCache requestCache,
                                   final XDecodeBuffer xDecodeBuffer)
    {
        final int x = xDecodeBuffer.decodeINT32();
        final int y = xDecodeBuffer.decodeINT32();
        final int width = xDecodeBuffer.decodeINT32();
        final int height = xDecodeBuffer.decodeINT32();
        return new RawGLrop_Scissor(GLXRenderOpcode.X_GLrop_Scissor, length, x, y, width, height);
    }

    @Override
    public void encode(final RawGLrop_Scissor value, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache,
                       final XEncodeBuffer xEncodeBuffer)
    {
        xEncodeBuffer.encodeINT32(value.x);
        xEncodeBuffer.encodeINT32(value.y);
        xEncodeBuffer.encodeINT32(value.width);
        xEncodeBuffer.encodeINT32(value.height);
    }
}
