/*
 * Converts a vertex-attribute render command holding a signed 32-bit index and four unsigned
 * 16-bit components between its object form and two byte formats. readBody and writeBody handle
 * the plain stream through XByteBuffer, while decode and encode handle the compressed stream. On
 * each path the index comes before the components, and a reader must follow its writer's order to
 * stay aligned. The one shared instance holds no state.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4usv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Implements the rop_VertexAttrib4usv render command decoder/encoder
 */
@GLXRenderFactory(RawGLrop_VertexAttrib4usv.class)
public final class GLrop_VertexAttrib4usvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4usv> {

    /** Static factory instance */
    public static final GLrop_VertexAttrib4usvFactory instance = new GLrop_VertexAttrib4usvFactory();

    /**
     * Reads RawGLrop_VertexAttrib4usv from XByteBuffer
     */
    @Override
    public RawGLrop_VertexAttrib4usv readBody(int length, XByteBuffer buffer) {
        int index = (int)buffer.getINT32();
        // Unsigned 16-bit values are kept in a Java short, so any value above 32767 is stored as a
        // negative number, for example 65535 as -1; use Short.toUnsignedInt to read the real
        // value.
        short[] v = new short[4]; buffer.getLISTofCARD16asShort(v);

        // The opcode comes from this constant, and length is passed through as the caller gave it.
        return new RawGLrop_VertexAttrib4usv(GLXRenderOpcode.X_GLrop_VertexAttrib4usvARB, length, index, v);
    }

    /**
     * Writes RawGLrop_VertexAttrib4usv to XByteBuffer
     */
    @Override
    public void writeBody(RawGLrop_VertexAttrib4usv command, XByteBuffer buffer) {
        buffer.putINT32(command.index);
        buffer.putLISTofCARD16asShort(command.v);
    }

    /**
     * Decode RawGLrop_VertexAttrib4usv from XDecodeBuffer
     */
    @Override
    public RawGLrop_VertexAttrib4usv decode(int length, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XDecodeBuffer buffer) {
        int index = (int)buffer.decodeINT32();
        // The compressed path returns a new four-element array from the count, while readBody
        // fills one it allocated.
        short[] v = buffer.decodeLISTofCARD16asShort(4);

        return new RawGLrop_VertexAttrib4usv(GLXRenderOpcode.X_GLrop_VertexAttrib4usvARB, length, index, v);
    }

    /**
     * Encode RawGLrop_VertexAttrib4usv to XEncodeBuffer
     */
    @Override
    public void encode(RawGLrop_VertexAttrib4usv command, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(command.index);
        // Components are written after the index, in the same order that decode reads them.
        buffer.encodeLISTofCARD16asShort(command.v);
    }

}
