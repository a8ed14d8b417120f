/*
 * Converts the GLX render command that carries four 16-bit integer vertex coordinates between its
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex4sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * #X_GLrop_Vertex4sv
 */
@GLXRenderFactory(RawGLrop_Vertex4sv.class)
public final class GLrop_Vertex4svFactory implements IRenderCmdFactory<RawGLrop_Vertex4sv>
{

    /**
     * Four INT16 values take 4 × 2 = 8 bytes, already a multiple of 4. That is why no pad bytes
     * are skipped here, unlike the three-value short form, which needs 2.
     */
    @Override
    public RawGLrop_Vertex4sv readBody(int length, XByteBuffer buffer)
    {
        short[] v = new short[4];
        buffer.getLISTofINT16(v);
        return new RawGLrop_Vertex4sv(GLXRenderOpcode.X_GLrop_Vertex4sv, length, v);
    }

    @Override
    public void writeBody(RawGLrop_Vertex4sv command, XByteBuffer buffer)
    {
        // No padding is written, matching readBody's 8-byte body.
        buffer.putLISTofINT16(command.v);
    }

    @Override
    public RawGLrop_Vertex4sv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        short[] v = buffer.decodeLISTofINT16(4);
        return new RawGLrop_Vertex4sv(GLXRenderOpcode.X_GLrop_Vertex4sv, length, v);
    }

    @Override
    public void encode(RawGLrop_Vertex4sv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeLISTofINT16(command.v);
    }

    /**
     * The factory has no fields, so one shared object serves all callers.
     */
    public static final GLrop_Vertex4svFactory instance = new GLrop_Vertex4svFactory();
}
