/*
 * Converts the NV-variant GLX render command that sets one vertex attribute, an attribute index
 * plus one double value, between its command object and two byte forms. readBody and writeBody use
 * the plain X byte buffer with the index first. decode and encode use the compressor's buffers
 * with the value first. Each reader must match its own writer.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1dvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * #X_GLrop_VertexAttrib1dvNV
 */
@GLXRenderFactory(RawGLrop_VertexAttrib1dvNV.class)
public final class GLrop_VertexAttrib1dvNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib1dvNV>
{

    /**
     * Same layout as the non-NV form, index first then value, 4 + 8 = 12 bytes; only the opcode
     * given to the command differs.
     */
    @Override
    public RawGLrop_VertexAttrib1dvNV readBody(int length, XByteBuffer buffer)
    {
        int index = buffer.getCARD32asInt();
        double v = buffer.getFLOAT64();
        // The constructor receives the value before the index, as in the non-NV double form but
        // unlike the float forms.
        return new RawGLrop_VertexAttrib1dvNV(GLXRenderOpcode.X_GLrop_VertexAttrib1dvNV, length, v, index);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib1dvNV command, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(command.index);
        buffer.putFLOAT64(command.v);
    }

    /**
     * Reads the value before the index, the reverse of the wire layout. This is the compressed
     * stream's order only and must stay in step with encode below.
     */
    @Override
    public RawGLrop_VertexAttrib1dvNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        final double v = buffer.decodeFLOAT64();
        final int index = buffer.decodeCARD32asInt();
        return new RawGLrop_VertexAttrib1dvNV(GLXRenderOpcode.X_GLrop_VertexAttrib1dvNV, length, v, index);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib1dvNV command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        // Writes value then index, the same order decode reads them back; swapping one side alone
        // misreads both fields.
        buffer.encodeFLOAT64(command.v);
        buffer.encodeCARD32asInt(command.index);
    }

    /**
     * The factory has no fields, so one shared object serves all callers.
     */
    public static final GLrop_VertexAttrib1dvNVFactory instance = new GLrop_VertexAttrib1dvNVFactory();
}
