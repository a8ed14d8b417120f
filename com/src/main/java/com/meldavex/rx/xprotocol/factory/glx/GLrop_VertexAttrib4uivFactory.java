/*
 * Translates a vertex-attribute render command made of a signed 32-bit index and four unsigned
 * 32-bit components between its object form and two byte formats. readBody and writeBody cover the
 * plain XByteBuffer stream, and decode and encode the compressed streams. Each reader consumes
 * fields in the order its writer emits them, index first, so the two halves of a pair must change
 * together. The static instance has no fields and is shared by all callers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4uiv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Implements the rop_VertexAttrib4uiv render command decoder/encoder
 */
@GLXRenderFactory(RawGLrop_VertexAttrib4uiv.class)
public final class GLrop_VertexAttrib4uivFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4uiv> {

    /** Static factory instance */
    public static final GLrop_VertexAttrib4uivFactory instance = new GLrop_VertexAttrib4uivFactory();

    /**
     * Reads RawGLrop_VertexAttrib4uiv from XByteBuffer
     */
    @Override
    public RawGLrop_VertexAttrib4uiv readBody(int length, XByteBuffer buffer) {
        // Unlike the sibling attribute factories, the index here is read as INT32, and writeBody,
        // decode and encode all use the matching INT32 calls.
        int index = (int)buffer.getINT32();
        // The components go into a Java int, which has no unsigned form, so any value above
        // 2147483647 cannot be held as a positive number; widen with Integer.toUnsignedLong before
        // comparing.
        int[] v = new int[4]; buffer.getLISTofCARD32asInt(v);

        return new RawGLrop_VertexAttrib4uiv(GLXRenderOpcode.X_GLrop_VertexAttrib4uivARB, length, index, v);
    }

    /**
     * Writes RawGLrop_VertexAttrib4uiv to XByteBuffer
     */
    @Override
    public void writeBody(RawGLrop_VertexAttrib4uiv command, XByteBuffer buffer) {
        buffer.putINT32(command.index);
        buffer.putLISTofCARD32asInt(command.v);
    }

    /**
     * Decode RawGLrop_VertexAttrib4uiv from XDecodeBuffer
     */
    @Override
    public RawGLrop_VertexAttrib4uiv decode(int length, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XDecodeBuffer buffer) {
        int index = (int)buffer.decodeINT32();
        // decode returns a fresh four-element array from the count, while readBody fills the one
        // it allocates.
        int[] v = buffer.decodeLISTofCARD32asInt(4);

        return new RawGLrop_VertexAttrib4uiv(GLXRenderOpcode.X_GLrop_VertexAttrib4uivARB, length, index, v);
    }

    /**
     * Encode RawGLrop_VertexAttrib4uiv to XEncodeBuffer
     */
    @Override
    public void encode(RawGLrop_VertexAttrib4uiv command, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(command.index);
        // The component list follows the index, matching the order decode reads them.
        buffer.encodeLISTofCARD32asInt(command.v);
    }

}
