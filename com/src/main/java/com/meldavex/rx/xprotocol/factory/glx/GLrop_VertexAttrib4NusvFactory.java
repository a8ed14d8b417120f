/*
 * Converts the GLX render command VertexAttrib4Nusv between its wire body and a
 * RawGLrop_VertexAttrib4Nusv that holds a CARD32 index and four CARD16 values. readBody and
 * writeBody use the plain XByteBuffer, and decode and encode use the compressor's buffers. Each
 * pair keeps the index first and the values after it. The plain body takes 4 + 4*2 = 12 bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Nusv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib4Nusv.class)
public final class GLrop_VertexAttrib4NusvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4Nusv> {
    public static final GLrop_VertexAttrib4NusvFactory instance = new GLrop_VertexAttrib4NusvFactory();

    @Override
    public RawGLrop_VertexAttrib4Nusv readBody(int length, XByteBuffer buffer) {
        final int index = buffer.getCARD32asInt();
        final short[] v = new short[4];
        // CARD16 values are held in Java shorts, so 65535, kept bit for bit, reads as -1. Masking
        // with 0xFFFF when widening to int gives 65535 back.
        buffer.getLISTofCARD16asShort(v);
        return new RawGLrop_VertexAttrib4Nusv(GLXRenderOpcode.X_GLrop_VertexAttrib4NusvARB, length, index, v);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib4Nusv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofCARD16asShort(command.v);
    }

    @Override
    public RawGLrop_VertexAttrib4Nusv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final int index = buffer.decodeCARD32asInt();
        // decode passes the count, 4, and gets the array back, while readBody allocates the array
        // itself and hands it in to be filled.
        final short[] v = buffer.decodeLISTofCARD16asShort(4);
        return new RawGLrop_VertexAttrib4Nusv(GLXRenderOpcode.X_GLrop_VertexAttrib4NusvARB, length, index, v);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib4Nusv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeLISTofCARD16asShort(command.v);
    }
}
