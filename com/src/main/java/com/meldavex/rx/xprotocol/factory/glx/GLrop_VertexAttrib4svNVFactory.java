/*
 * Converts one vertex-attribute render command between its object form and two byte formats: an
 * unsigned 32-bit attribute index followed by four signed 16-bit values. readBody and writeBody
 * work on the plain byte stream through XByteBuffer, while decode and encode work on the
 * compressed stream through XDecodeBuffer and XEncodeBuffer. Each pair must handle fields in the
 * same order, or every field after a mismatch is misread. The shared instance holds no fields, so
 * one object serves every command.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4svNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Implements the rop_VertexAttrib4svNV render command decoder/encoder
 */
@GLXRenderFactory(RawGLrop_VertexAttrib4svNV.class)
public final class GLrop_VertexAttrib4svNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4svNV> {

    /** Static factory instance */
    public static final GLrop_VertexAttrib4svNVFactory instance = new GLrop_VertexAttrib4svNVFactory();

    /**
     * Reads RawGLrop_VertexAttrib4svNV from XByteBuffer
     */
    @Override
    public RawGLrop_VertexAttrib4svNV readBody(int length, XByteBuffer buffer) {
        int index = (int)buffer.getCARD32asInt();
        // The array is sized to four before the call, so the read fills every slot: 8 bytes for
        // four 16-bit values, taken right after the 4-byte index.
        short[] v = new short[4]; buffer.getLISTofINT16(v);

        // The caller's length is stored unchanged, and the opcode comes from this constant rather
        // than from the body bytes.
        return new RawGLrop_VertexAttrib4svNV(GLXRenderOpcode.X_GLrop_VertexAttrib4svNV, length, index, v);
    }

    /**
     * Writes RawGLrop_VertexAttrib4svNV to XByteBuffer
     */
    @Override
    public void writeBody(RawGLrop_VertexAttrib4svNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
        buffer.putLISTofINT16(command.v);
    }

    /**
     * Decode RawGLrop_VertexAttrib4svNV from XDecodeBuffer
     */
    @Override
    public RawGLrop_VertexAttrib4svNV decode(int length, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XDecodeBuffer buffer) {
        int index = (int)buffer.decodeCARD32asInt();
        // decode takes the count and returns a new array, whereas readBody fills one it allocated
        // itself; both yield exactly four values.
        short[] v = buffer.decodeLISTofINT16(4);

        return new RawGLrop_VertexAttrib4svNV(GLXRenderOpcode.X_GLrop_VertexAttrib4svNV, length, index, v);
    }

    /**
     * Encode RawGLrop_VertexAttrib4svNV to XEncodeBuffer
     */
    @Override
    public void encode(RawGLrop_VertexAttrib4svNV command, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.index);
        // The write order matches decode, so index goes first and the four values follow.
        buffer.encodeLISTofINT16(command.v);
    }

}
