/*
 * Reads and writes a render command that sets one vertex attribute from an unsigned 32-bit index
 * and four byte components. The plain byte stream is handled by readBody and writeBody through
 * XByteBuffer, and the compressed stream by decode and encode. The field order is the same on
 * every path, index then components, and each reader must mirror its writer to keep later bytes
 * aligned. The one shared instance keeps no state between calls.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4ubvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Implements the rop_VertexAttrib4ubvNV render command decoder/encoder
 */
@GLXRenderFactory(RawGLrop_VertexAttrib4ubvNV.class)
public final class GLrop_VertexAttrib4ubvNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4ubvNV> {

    /** Static factory instance */
    public static final GLrop_VertexAttrib4ubvNVFactory instance = new GLrop_VertexAttrib4ubvNVFactory();

    /**
     * Reads RawGLrop_VertexAttrib4ubvNV from XByteBuffer
     */
    @Override
    public RawGLrop_VertexAttrib4ubvNV readBody(int length, XByteBuffer buffer) {
        int index = (int)buffer.getCARD32asInt();
        // The array is allocated with exactly four slots, which sets how many bytes the read
        // consumes; the true argument is matched by writeBody.
        byte[] v = new byte[4]; buffer.getLISTofINT8(v, true);

        // The command's opcode is fixed by this constant; length is stored unchanged from the
        // caller.
        return new RawGLrop_VertexAttrib4ubvNV(GLXRenderOpcode.X_GLrop_VertexAttrib4ubvNV, length, index, v);
    }

    /**
     * Writes RawGLrop_VertexAttrib4ubvNV to XByteBuffer
     */
    @Override
    public void writeBody(RawGLrop_VertexAttrib4ubvNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofINT8(command.v, true);
    }

    /**
     * Decode RawGLrop_VertexAttrib4ubvNV from XDecodeBuffer
     */
    @Override
    public RawGLrop_VertexAttrib4ubvNV decode(int length, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XDecodeBuffer buffer) {
        int index = (int)buffer.decodeCARD32asInt();
        // decode builds its own four-element array from the count, while readBody fills one it
        // allocated itself; either way the command holds four bytes.
        byte[] v = buffer.decodeLISTofINT8(4);

        return new RawGLrop_VertexAttrib4ubvNV(GLXRenderOpcode.X_GLrop_VertexAttrib4ubvNV, length, index, v);
    }

    /**
     * Encode RawGLrop_VertexAttrib4ubvNV to XEncodeBuffer
     */
    @Override
    public void encode(RawGLrop_VertexAttrib4ubvNV command, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.index);
        // Encoding follows decode's order, so a round trip through both restores the same index
        // and components.
        buffer.encodeLISTofINT8(command.v);
    }

}
