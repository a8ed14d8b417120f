package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Handles VertexAttrib4dv. As in the other VertexAttrib4 factories shown, the CARD32 index comes
 * before the four FLOAT64 values: 4 + 4*8 = 36 bytes of fields.
 */
@GLXRenderFactory(RawGLrop_VertexAttrib4dv.class)
public final class GLrop_VertexAttrib4dvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4dv> {
    public static final GLrop_VertexAttrib4dvFactory instance = new GLrop_VertexAttrib4dvFactory();

    @Override
    public RawGLrop_VertexAttrib4dv readBody(int length, XByteBuffer buffer) {
        // Reading the values first here would misparse every field. readBody and writeBody keep
        // the index-then-values order; decode and encode carry the values first.
        final double[] v = new double[4];
        final int index = buffer.getCARD32asInt();
        buffer.getLISTofFLOAT64(v);
        return new RawGLrop_VertexAttrib4dv(GLXRenderOpcode.X_GLrop_VertexAttrib4dvARB, length, v, index);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib4dv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofFLOAT64(command.v);
    }

    @Override
    public RawGLrop_VertexAttrib4dv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // length is passed through unchanged. The list size stays fixed at 4 regardless of it.
        final double[] v = buffer.decodeLISTofFLOAT64(4);
        final int index = buffer.decodeCARD32asInt();
        return new RawGLrop_VertexAttrib4dv(GLXRenderOpcode.X_GLrop_VertexAttrib4dvARB, length, v, index);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib4dv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeLISTofFLOAT64(command.v);
        buffer.encodeCARD32asInt(command.index);
    }
}
