/*
 * Converts the GLX render command that sets one vertex attribute, an attribute index plus one
 * double value, between its command object and two byte forms. readBody and writeBody use the
 * plain X byte buffer with the index first. decode and encode use the compressor's buffers with
 * the value first. The two orders are independent, but each reader must match its own writer.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * #X_GLrop_VertexAttrib1dvARB
 */
@GLXRenderFactory(RawGLrop_VertexAttrib1dv.class)
public final class GLrop_VertexAttrib1dvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib1dv>
{

    /**
     * The index comes before the FLOAT64: 4 + 8 = 12 bytes. writeBody keeps that same order;
     * swapping it in one place misreads both fields.
     */
    @Override
    public RawGLrop_VertexAttrib1dv readBody(int length, XByteBuffer buffer)
    {
        int index = buffer.getCARD32asInt();
        double v = buffer.getFLOAT64();
        // The constructor takes the value before the index, the reverse of the single-float
        // attribute commands, so argument order must be checked when editing.
        return new RawGLrop_VertexAttrib1dv(GLXRenderOpcode.X_GLrop_VertexAttrib1dvARB, length, v, index);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib1dv command, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(command.index);
        buffer.putFLOAT64(command.v);
    }

    /**
     * Reads the value before the index, the reverse of the wire layout. This order belongs to the
     * compressed stream only and must stay in step with encode, which writes value then index.
     */
    @Override
    public RawGLrop_VertexAttrib1dv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        final double v = buffer.decodeFLOAT64();
        final int index = buffer.decodeCARD32asInt();
        return new RawGLrop_VertexAttrib1dv(GLXRenderOpcode.X_GLrop_VertexAttrib1dvARB, length, v, index);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib1dv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        // Value first, then index, mirroring decode; changing one side alone shifts every
        // following field.
        buffer.encodeFLOAT64(command.v);
        buffer.encodeCARD32asInt(command.index);
    }

    /**
     * The factory has no fields, so one shared object serves all callers.
     */
    public static final GLrop_VertexAttrib1dvFactory instance = new GLrop_VertexAttrib1dvFactory();
}
