/*
 * Converts the GLX render command VertexAttrib4fv between its wire body and a
 * RawGLrop_VertexAttrib4fv that holds a CARD32 index and four FLOAT32 values. readBody and
 * writeBody work on the plain XByteBuffer, and decode and encode work on the compressor's buffers.
 * Both pairs handle the index first, so a body written by one side of a pair reads back through
 * the other.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib4fv.class)
public final class GLrop_VertexAttrib4fvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4fv> {
    /**
     * Holds no state besides this instance, which lets every caller share it.
     */
    public static final GLrop_VertexAttrib4fvFactory instance = new GLrop_VertexAttrib4fvFactory();

    @Override
    public RawGLrop_VertexAttrib4fv readBody(int length, XByteBuffer buffer) {
        final int index = buffer.getCARD32asInt();
        final float[] v = new float[4];
        // Four FLOAT32 values take 16 bytes after the 4-byte index, so the fields total 20 bytes.
        buffer.getLISTofFLOAT32(v);
        return new RawGLrop_VertexAttrib4fv(GLXRenderOpcode.X_GLrop_VertexAttrib4fvARB, length, index, v);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib4fv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofFLOAT32(command.v);
    }

    /**
     * length is passed through to the command unchanged. The body size is fixed, so reading never
     * consults it.
     */
    @Override
    public RawGLrop_VertexAttrib4fv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final int index = buffer.decodeCARD32asInt();
        final float[] v = buffer.decodeLISTofFLOAT32(4);
        return new RawGLrop_VertexAttrib4fv(GLXRenderOpcode.X_GLrop_VertexAttrib4fvARB, length, index, v);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib4fv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeLISTofFLOAT32(command.v);
    }
}
