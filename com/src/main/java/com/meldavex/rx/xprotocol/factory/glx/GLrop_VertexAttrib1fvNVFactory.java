/*
 * Converts the NV-variant GLX render command that sets one vertex attribute, an attribute index
 * plus one float value, between its command object and two byte forms. readBody and writeBody use
 * the plain X byte buffer; decode and encode use the compressor's buffers. All four methods keep
 * index-first order; only the opcode differs from the non-NV form.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1fvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * #X_GLrop_VertexAttrib1fvNV
 */
@GLXRenderFactory(RawGLrop_VertexAttrib1fvNV.class)
public final class GLrop_VertexAttrib1fvNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib1fvNV>
{

    /**
     * The index is read before the FLOAT32, 4 + 4 = 8 bytes and already 4-byte aligned. writeBody
     * must write them in the same order.
     */
    @Override
    public RawGLrop_VertexAttrib1fvNV readBody(int length, XByteBuffer buffer)
    {
        int index = buffer.getCARD32asInt();
        float v = buffer.getFLOAT32();
        // The constructor takes the index before the value, the opposite of the double attribute
        // commands.
        return new RawGLrop_VertexAttrib1fvNV(GLXRenderOpcode.X_GLrop_VertexAttrib1fvNV, length, index, v);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib1fvNV command, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(command.index);
        buffer.putFLOAT32(command.v);
    }

    /**
     * The compressed stream also puts the index first and must stay in step with encode below.
     */
    @Override
    public RawGLrop_VertexAttrib1fvNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        final int index = buffer.decodeCARD32asInt();
        final float v = buffer.decodeFLOAT32();
        return new RawGLrop_VertexAttrib1fvNV(GLXRenderOpcode.X_GLrop_VertexAttrib1fvNV, length, index, v);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib1fvNV command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeFLOAT32(command.v);
    }

    /**
     * The factory has no fields, so one shared object serves all callers.
     */
    public static final GLrop_VertexAttrib1fvNVFactory instance = new GLrop_VertexAttrib1fvNVFactory();
}
