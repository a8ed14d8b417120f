/*
 * Translates the body of a GLX render command holding four 32-bit floats (angle, then x, y and z)
 * between raw wire bytes and the compressor's coded stream. readBody and writeBody work on the
 * uncompressed XByteBuffer, while decode and encode work on XDecodeBuffer and XEncodeBuffer. Both
 * pairs must keep the field order identical, because each side reads only what the other wrote, in
 * sequence.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Rotatef;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Rotatef.class)
public final class GLrop_RotatefFactory implements IRenderCmdFactory<RawGLrop_Rotatef>
{
    /**
     * Shared instance; the class holds no fields, so reuse across calls is harmless.
     */
    public static final GLrop_RotatefFactory instance = new GLrop_RotatefFactory();

    /**
     * Consumes 16 bytes, four FLOAT32 values of 4 bytes each, in the order angle, x, y, z; the
     * caller's length is stored without being compared to those 16 bytes.
     */
    @Override
    public RawGLrop_Rotatef readBody(final int length, final XByteBuffer byteBuffer)
    {
        final float angle = byteBuffer.getFLOAT32();
        final float x = byteBuffer.getFLOAT32();
        final float y = byteBuffer.getFLOAT32();
        final float z = byteBuffer.getFLOAT32();
        return new RawGLrop_Rotatef(GLXRenderOpcode.X_GLrop_Rotatef, length, angle, x, y, z);
    }

    /**
     * Emits the fields in the same order readBody consumes them, giving a 16-byte body.
     */
    @Override
    public void writeBody(final RawGLrop_Rotatef value, final XByteBuffer byteBuffer)
    {
        byteBuffer.putFLOAT32(value.angle);
        byteBuffer.putFLOAT32(value.x);
        byteBuffer.putFLOAT32(value.y);
        byteBuffer.putFLOAT32(value.z);
    }

    /**
     * Reads the four floats in exactly the order encode writes them; reordering either method
     * would swap the angle and the coordinates.
     */
    @Override
    public RawGLrop_Rotatef decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                   final RequestCache requestCache,
                                   final XDecodeBuffer xDecodeBuffer)
    {
        final float angle = xDecodeBuffer.decodeFLOAT32();
        final float x = xDecodeBuffer.decodeFLOAT32();
        final float y = xDecodeBuffer.decodeFLOAT32();
        final float z = xDecodeBuffer.decodeFLOAT32();
        return new RawGLrop_Rotatef(GLXRenderOpcode.X_GLrop_Rotatef, length, angle, x, y, z);
    }

    @Override
    public void encode(final RawGLrop_Rotatef value, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer xEncodeBuffer)
    {
        xEncodeBuffer.encodeFLOAT32(value.angle);
        xEncodeBuffer.encodeFLOAT32(value.x);
        xEncodeBuffer.encodeFLOAT32(value.y);
        xEncodeBuffer.encodeFLOAT32(value.z);
    }
}
