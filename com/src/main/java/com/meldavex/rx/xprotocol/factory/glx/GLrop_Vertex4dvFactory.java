/*
 * Converts the GLX render command that carries four double-precision vertex coordinates between
 * its command object and two byte forms. readBody and writeBody use the plain X byte buffer;
 * decode and encode use the compressor's buffers. Each pair must read what its partner writes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex4dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * #X_GLrop_Vertex4dv
 */
@GLXRenderFactory(RawGLrop_Vertex4dv.class)
public final class GLrop_Vertex4dvFactory implements IRenderCmdFactory<RawGLrop_Vertex4dv>
{

    /**
     * The four-element array makes the buffer read four FLOAT64 values, 4 × 8 = 32 bytes. No
     * padding is needed because 32 is already a multiple of 4.
     */
    @Override
    public RawGLrop_Vertex4dv readBody(int length, XByteBuffer buffer)
    {
        double[] v = new double[4];
        buffer.getLISTofFLOAT64(v);
        return new RawGLrop_Vertex4dv(GLXRenderOpcode.X_GLrop_Vertex4dv, length, v);
    }

    @Override
    public void writeBody(RawGLrop_Vertex4dv command, XByteBuffer buffer)
    {
        buffer.putLISTofFLOAT64(command.v);
    }

    /**
     * The count 4 must match the array size used in readBody.
     */
    @Override
    public RawGLrop_Vertex4dv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        double[] v = buffer.decodeLISTofFLOAT64(4);
        return new RawGLrop_Vertex4dv(GLXRenderOpcode.X_GLrop_Vertex4dv, length, v);
    }

    @Override
    public void encode(RawGLrop_Vertex4dv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeLISTofFLOAT64(command.v);
    }

    /**
     * The factory has no fields, so one shared object serves all callers.
     */
    public static final GLrop_Vertex4dvFactory instance = new GLrop_Vertex4dvFactory();
}
