/*
 * Converts VertexAttrib4dvNV between its wire body and a RawGLrop_VertexAttrib4dvNV that holds a
 * CARD32 index and four FLOAT64 values. readBody and writeBody put the index first. decode and
 * encode put the four doubles first and the index after them, so the plain form and the compressed
 * form order the fields differently, and each pair must keep its own order. The constructor takes
 * the values before the index.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4dvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Handles VertexAttrib4dvNV with the same index-then-values layout as VertexAttrib4dv, 4 + 4*8 =
 * 36 bytes of fields. Only the NV opcode differs.
 */
@GLXRenderFactory(RawGLrop_VertexAttrib4dvNV.class)
public final class GLrop_VertexAttrib4dvNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4dvNV> {
    /**
     * The factory keeps no state of its own, so this single instance can be shared by every
     * caller.
     */
    public static final GLrop_VertexAttrib4dvNVFactory instance = new GLrop_VertexAttrib4dvNVFactory();

    @Override
    public RawGLrop_VertexAttrib4dvNV readBody(int length, XByteBuffer buffer) {
        // The index precedes the doubles. Swapping the order here or in writeBody desynchronises
        // the stream.
        final double[] v = new double[4];
        final int index = buffer.getCARD32asInt();
        buffer.getLISTofFLOAT64(v);
        return new RawGLrop_VertexAttrib4dvNV(GLXRenderOpcode.X_GLrop_VertexAttrib4dvNV, length, v, index);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib4dvNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofFLOAT64(command.v);
    }

    @Override
    public RawGLrop_VertexAttrib4dvNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Reading the doubles ahead of the index mirrors encode, which writes them in that order.
        // Changing one without the other shifts every field that follows.
        final double[] v = buffer.decodeLISTofFLOAT64(4);
        final int index = buffer.decodeCARD32asInt();
        return new RawGLrop_VertexAttrib4dvNV(GLXRenderOpcode.X_GLrop_VertexAttrib4dvNV, length, v, index);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib4dvNV command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeLISTofFLOAT64(command.v);
        buffer.encodeCARD32asInt(command.index);
    }
}
