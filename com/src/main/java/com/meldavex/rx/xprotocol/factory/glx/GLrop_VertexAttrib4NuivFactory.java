/*
 * Converts the GLX render command VertexAttrib4Nuiv between its wire body and a
 * RawGLrop_VertexAttrib4Nuiv that holds a CARD32 index and four CARD32 values. readBody and
 * writeBody move these fields through the plain XByteBuffer. decode and encode move them through
 * the compressor's buffers. Both pairs put the index first and the values after it, so each pair
 * reads back what its partner writes. The plain body takes 4 + 4*4 = 20 bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Nuiv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib4Nuiv.class)
public final class GLrop_VertexAttrib4NuivFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4Nuiv> {
    /**
     * The factory holds no other state, so one shared instance can serve every command.
     */
    public static final GLrop_VertexAttrib4NuivFactory instance = new GLrop_VertexAttrib4NuivFactory();

    @Override
    public RawGLrop_VertexAttrib4Nuiv readBody(int length, XByteBuffer buffer) {
        final int index = buffer.getCARD32asInt();
        final int[] v = new int[4];
        // The unsigned values land in Java ints, so 4294967295, kept bit for bit, reads as -1.
        buffer.getLISTofCARD32asInt(v);
        return new RawGLrop_VertexAttrib4Nuiv(GLXRenderOpcode.X_GLrop_VertexAttrib4NuivARB, length, index, v);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib4Nuiv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofCARD32asInt(command.v);
    }

    @Override
    public RawGLrop_VertexAttrib4Nuiv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final int index = buffer.decodeCARD32asInt();
        final int[] v = buffer.decodeLISTofCARD32asInt(4);
        return new RawGLrop_VertexAttrib4Nuiv(GLXRenderOpcode.X_GLrop_VertexAttrib4NuivARB, length, index, v);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib4Nuiv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeLISTofCARD32asInt(command.v);
    }
}
