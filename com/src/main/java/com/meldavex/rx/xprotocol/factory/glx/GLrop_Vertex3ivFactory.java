/*
 * Converts the GLX render command that carries three 32-bit integer vertex coordinates between its
 * command object and two byte forms. readBody and writeBody use the plain X byte buffer, while
 * decode and encode use the compressor's buffers. Each pair must read exactly what its partner
 * writes, in the same order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex3iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * #X_GLrop_Vertex3iv
 */
@GLXRenderFactory(RawGLrop_Vertex3iv.class)
public final class GLrop_Vertex3ivFactory implements IRenderCmdFactory<RawGLrop_Vertex3iv>
{

    /**
     * Allocating three elements makes the buffer read exactly three INT32 values, 12 bytes. The
     * length argument is only passed on to the command; it does not size the read.
     */
    @Override
    public RawGLrop_Vertex3iv readBody(int length, XByteBuffer buffer)
    {
        int[] v = new int[3];
        buffer.getLISTofINT32(v);
        return new RawGLrop_Vertex3iv(GLXRenderOpcode.X_GLrop_Vertex3iv, length, v);
    }

    @Override
    public void writeBody(RawGLrop_Vertex3iv command, XByteBuffer buffer)
    {
        buffer.putLISTofINT32(command.v);
    }

    /**
     * The count 3 is given explicitly and must stay equal to the array size in readBody.
     */
    @Override
    public RawGLrop_Vertex3iv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        int[] v = buffer.decodeLISTofINT32(3);
        return new RawGLrop_Vertex3iv(GLXRenderOpcode.X_GLrop_Vertex3iv, length, v);
    }

    @Override
    public void encode(RawGLrop_Vertex3iv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeLISTofINT32(command.v);
    }

    /**
     * The factory has no fields, so this single shared object can serve every call.
     */
    public static final GLrop_Vertex3ivFactory instance = new GLrop_Vertex3ivFactory();
}
