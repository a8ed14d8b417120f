/*
 * Converts the GLX render command VertexAttrib4sv between its wire body and a
 * RawGLrop_VertexAttrib4sv that holds a CARD32 index and four INT16 values. readBody and writeBody
 * use the plain XByteBuffer, and decode and encode use the compressor's buffers. Both pairs read
 * and write the index first. The plain body takes 4 + 4*2 = 12 bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib4sv.class)
public final class GLrop_VertexAttrib4svFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4sv> {
    /**
     * The factory holds nothing else, so one instance is shared by every caller.
     */
    public static final GLrop_VertexAttrib4svFactory instance = new GLrop_VertexAttrib4svFactory();

    @Override
    public RawGLrop_VertexAttrib4sv readBody(int length, XByteBuffer buffer) {
        final int index = buffer.getCARD32asInt();
        final short[] v = new short[4];
        // INT16 values are signed and fit a Java short directly, so -32768 to 32767 need no
        // conversion.
        buffer.getLISTofINT16(v);
        return new RawGLrop_VertexAttrib4sv(GLXRenderOpcode.X_GLrop_VertexAttrib4svARB, length, index, v);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib4sv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofINT16(command.v);
    }

    @Override
    public RawGLrop_VertexAttrib4sv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final int index = buffer.decodeCARD32asInt();
        // The count of 4 must match the four shorts that encode writes from command.v.
        final short[] v = buffer.decodeLISTofINT16(4);
        return new RawGLrop_VertexAttrib4sv(GLXRenderOpcode.X_GLrop_VertexAttrib4svARB, length, index, v);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib4sv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeLISTofINT16(command.v);
    }
}
