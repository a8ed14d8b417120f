/*
 * Converts VertexAttrib4fvNV between its wire body and a RawGLrop_VertexAttrib4fvNV that holds a
 * CARD32 index and four FLOAT32 values, and marks each command it builds with the NV opcode. All
 * four methods handle the index before the values. The double-precision NV factory differs here,
 * because its decode and encode put the values first. The plain body takes 4 + 4*4 = 20 bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4fvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib4fvNV.class)
public final class GLrop_VertexAttrib4fvNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4fvNV> {
    /**
     * A single shared instance is enough because the factory carries no per-command state.
     */
    public static final GLrop_VertexAttrib4fvNVFactory instance = new GLrop_VertexAttrib4fvNVFactory();

    @Override
    public RawGLrop_VertexAttrib4fvNV readBody(int length, XByteBuffer buffer) {
        final int index = buffer.getCARD32asInt();
        final float[] v = new float[4];
        buffer.getLISTofFLOAT32(v);
        // The constructor takes index before v here, the reverse of the double-precision NV
        // command.
        return new RawGLrop_VertexAttrib4fvNV(GLXRenderOpcode.X_GLrop_VertexAttrib4fvNV, length, index, v);
    }

    @Override
    public void writeBody(RawGLrop_VertexAttrib4fvNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofFLOAT32(command.v);
    }

    @Override
    public RawGLrop_VertexAttrib4fvNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final int index = buffer.decodeCARD32asInt();
        final float[] v = buffer.decodeLISTofFLOAT32(4);
        return new RawGLrop_VertexAttrib4fvNV(GLXRenderOpcode.X_GLrop_VertexAttrib4fvNV, length, index, v);
    }

    @Override
    public void encode(RawGLrop_VertexAttrib4fvNV command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeLISTofFLOAT32(command.v);
    }
}
