/*
 * Converts the GLX render command that carries four 32-bit integer vertex coordinates between its
 * command object and two byte forms. readBody and writeBody use the plain X byte buffer; decode
 * and encode use the compressor's buffers. Each pair must read what its partner writes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex4iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * #X_GLrop_Vertex4iv
 */
@GLXRenderFactory(RawGLrop_Vertex4iv.class)
public final class GLrop_Vertex4ivFactory implements IRenderCmdFactory<RawGLrop_Vertex4iv>
{

    /**
     * The four-element array makes the buffer read four INT32 values, 4 × 4 = 16 bytes. The length
     * argument is only handed on to the command.
     */
    @Override
    public RawGLrop_Vertex4iv readBody(int length, XByteBuffer buffer)
    {
        int[] v = new int[4];
        buffer.getLISTofINT32(v);
        return new RawGLrop_Vertex4iv(GLXRenderOpcode.X_GLrop_Vertex4iv, length, v);
    }

    @Override
    public void writeBody(RawGLrop_Vertex4iv command, XByteBuffer buffer)
    {
        buffer.putLISTofINT32(command.v);
    }

    /**
     * The count 4 must match the array size used in readBody.
     */
    @Override
    public RawGLrop_Vertex4iv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        int[] v = buffer.decodeLISTofINT32(4);
        return new RawGLrop_Vertex4iv(GLXRenderOpcode.X_GLrop_Vertex4iv, length, v);
    }

    @Override
    public void encode(RawGLrop_Vertex4iv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeLISTofINT32(command.v);
    }

    /**
     * The factory has no fields, so one shared object serves all callers.
     */
    public static final GLrop_Vertex4ivFactory instance = new GLrop_Vertex4ivFactory();
}
