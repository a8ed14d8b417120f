/*
 * Converts the GLX render command VertexAttrib4iv between its wire body and a
 * RawGLrop_VertexAttrib4iv that holds a CARD32 index and four INT32 values. readBody and writeBody
 * go through the plain XByteBuffer, and decode and encode go through the compressor's buffers.
 * Each pair keeps the index before the values. The plain body takes 4 + 4*4 = 20 bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib4iv.class)
public final class GLrop_VertexAttrib4ivFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4iv> {
    /**
     * Shared instance, since the factory keeps no state of its own.
     */
    public static final GLrop_VertexAttrib4ivFactory instance = new GLrop_VertexAttrib4ivFactory();

    @Override
    public RawGLrop_VertexAttrib4iv readBody(int length, XByteBuffer buffer) {
        final int index = buffer.getCARD32asInt();
        final int[] v = new int[4];
        // INT32 values are signed and fit a Java int directly, so -2147483648 to 2147483647 need
        // no conversion.
        buffer.getLISTofINT32(v);
        return new RawGLrop_VertexAttrib4iv(GLXRenderOpcode.X_GLrop_VertexAttrib4ivARB, length, index, v);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib4iv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofINT32(command.v);
    }

    @Override
    public RawGLrop_VertexAttrib4iv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final int index = buffer.decodeCARD32asInt();
        // length is copied onto the command as given. The fixed count of 4 alone decides how many
        // values are decoded.
        final int[] v = buffer.decodeLISTofINT32(4);
        return new RawGLrop_VertexAttrib4iv(GLXRenderOpcode.X_GLrop_VertexAttrib4ivARB, length, index, v);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib4iv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeLISTofINT32(command.v);
    }
}
