/*
 * Converts the GLX render command that carries three 16-bit integer vertex coordinates between its
 * command object and two byte forms. readBody and writeBody use the plain X byte buffer, including
 * 2 padding bytes. decode and encode use the compressor's buffers and move only the three values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex3sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * #X_GLrop_Vertex3sv
 */
@GLXRenderFactory(RawGLrop_Vertex3sv.class)
public final class GLrop_Vertex3svFactory implements IRenderCmdFactory<RawGLrop_Vertex3sv>
{

    /**
     * Three INT16 values take 6 bytes, and the 2 pad bytes bring the body to 8, a multiple of 4.
     * Without the skip, the next read would start 2 bytes early.
     */
    @Override
    public RawGLrop_Vertex3sv readBody(int length, XByteBuffer buffer)
    {
        short[] v = new short[3];
        buffer.getLISTofINT16(v);
        // skip 2 bytes
        buffer.skipPAD8(2);
        return new RawGLrop_Vertex3sv(GLXRenderOpcode.X_GLrop_Vertex3sv, length, v);
    }

    @Override
    public void writeBody(RawGLrop_Vertex3sv command, XByteBuffer buffer)
    {
        buffer.putLISTofINT16(command.v);
        // Writes the same 2 pad bytes that readBody skips, so the rewritten body stays 8 bytes
        // long.
        buffer.putPAD8(2);
    }

    /**
     * The compressed form holds only the three values, so no padding is decoded here or encoded
     * below.
     */
    @Override
    public RawGLrop_Vertex3sv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        short[] v = buffer.decodeLISTofINT16(3);
        return new RawGLrop_Vertex3sv(GLXRenderOpcode.X_GLrop_Vertex3sv, length, v);
    }

    @Override
    public void encode(RawGLrop_Vertex3sv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeLISTofINT16(command.v);
    }

    public static final GLrop_Vertex3svFactory instance = new GLrop_Vertex3svFactory();
}
