/*
 * Converts the GLX render command VertexAttrib4bv between its wire body and a
 * RawGLrop_VertexAttrib4bv that holds a CARD32 index and four INT8 values. readBody and writeBody
 * read and write the plain XByteBuffer, and decode and encode go through the compressor's buffers.
 * Every method handles the index before the values. The plain body takes 4 + 4*1 = 8 bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4bv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib4bv.class)
public final class GLrop_VertexAttrib4bvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4bv> {
    /**
     * No per-command state lives in the factory, so this one instance is shared.
     */
    public static final GLrop_VertexAttrib4bvFactory instance = new GLrop_VertexAttrib4bvFactory();

    @Override
    public RawGLrop_VertexAttrib4bv readBody(int length, XByteBuffer buffer) {
        final int index = buffer.getCARD32asInt();
        final byte[] v = new byte[4];
        // INT8 values are signed and fit a Java byte directly, so -128 to 127 need no conversion.
        buffer.getLISTofINT8(v);
        return new RawGLrop_VertexAttrib4bv(GLXRenderOpcode.X_GLrop_VertexAttrib4bvARB, length, index, v);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib4bv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofINT8(command.v);
    }

    @Override
    public RawGLrop_VertexAttrib4bv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final int index = buffer.decodeCARD32asInt();
        // The count of 4 must match the four bytes that encode writes from command.v.
        final byte[] v = buffer.decodeLISTofINT8(4);
        return new RawGLrop_VertexAttrib4bv(GLXRenderOpcode.X_GLrop_VertexAttrib4bvARB, length, index, v);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib4bv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeLISTofINT8(command.v);
    }
}
