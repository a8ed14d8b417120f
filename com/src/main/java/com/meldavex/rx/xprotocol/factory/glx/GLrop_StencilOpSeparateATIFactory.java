/*
 * Moves one GLX render command holding four 32-bit values between wire bytes and a
 * RawGLrop_StencilOpSeparateATI object. readBody and writeBody use the plain byte buffer, and
 * decode and encode use the compressor's buffers. Each pair must keep the field order face, sfail,
 * dpfail, dppass, because the body has nothing that marks one field from the next.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilOpSeparateATI;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_StencilOpSeparateATI.class)
public final class GLrop_StencilOpSeparateATIFactory implements IRenderCmdFactory<RawGLrop_StencilOpSeparateATI> {

    /**
     * One shared instance, which every caller can reuse because the class has no instance fields.
     */
    public static final GLrop_StencilOpSeparateATIFactory instance = new GLrop_StencilOpSeparateATIFactory();

    /**
     * Consumes 16 bytes as four CARD32 values and tags the result with the StencilOpSeparateATI
     * opcode. The length is stored as given and is not checked against the bytes read.
     */
    public RawGLrop_StencilOpSeparateATI readBody(int length, XByteBuffer buffer) {
        int face = buffer.getCARD32asInt();
        int sfail = buffer.getCARD32asInt();
        int dpfail = buffer.getCARD32asInt();
        int dppass = buffer.getCARD32asInt();
        return new RawGLrop_StencilOpSeparateATI(GLXRenderOpcode.X_GLrop_StencilOpSeparateATI, length, face, sfail, dpfail, dppass);
    }

    /**
     * Emits the same 16 bytes in the order readBody parses them.
     */
    public void writeBody(RawGLrop_StencilOpSeparateATI command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.face);
        buffer.putCARD32asInt(command.sfail);
        buffer.putCARD32asInt(command.dpfail);
        buffer.putCARD32asInt(command.dppass);
    }

    /**
     * Reads the four values in the order encode wrote them.
     */
    public RawGLrop_StencilOpSeparateATI decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int face = buffer.decodeCARD32asInt();
        int sfail = buffer.decodeCARD32asInt();
        int dpfail = buffer.decodeCARD32asInt();
        int dppass = buffer.decodeCARD32asInt();
        return new RawGLrop_StencilOpSeparateATI(GLXRenderOpcode.X_GLrop_StencilOpSeparateATI, length, face, sfail, dpfail, dppass);
    }

    /**
     * Swapping any two of these calls would swap those fields for whoever decodes the stream.
     */
    public void encode(RawGLrop_StencilOpSeparateATI command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.face);
        buffer.encodeCARD32asInt(command.sfail);
        buffer.encodeCARD32asInt(command.dpfail);
        buffer.encodeCARD32asInt(command.dppass);
    }
}
