/*
 * Translates the StencilOpSeparate render command between its wire body and a
 * RawGLrop_StencilOpSeparate object. The byte-buffer pair (readBody, writeBody) and the compressor
 * pair (decode, encode) both handle the 32-bit values face, sfail, dpfail and dppass in that fixed
 * order. Each side depends on that order, since nothing in the body marks which field is which.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilOpSeparate;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_StencilOpSeparate.class)
public final class GLrop_StencilOpSeparateFactory implements IRenderCmdFactory<RawGLrop_StencilOpSeparate> {

    /**
     * Shared instance; the class has no instance fields, so nothing differs between callers.
     */
    public static final GLrop_StencilOpSeparateFactory instance = new GLrop_StencilOpSeparateFactory();

    /**
     * The body is 16 bytes, four CARD32 values. The opcode comes from the constant, and the length
     * comes from the caller unchanged.
     */
    public RawGLrop_StencilOpSeparate readBody(int length, XByteBuffer buffer) {
        int face = buffer.getCARD32asInt();
        int sfail = buffer.getCARD32asInt();
        int dpfail = buffer.getCARD32asInt();
        int dppass = buffer.getCARD32asInt();
        return new RawGLrop_StencilOpSeparate(GLXRenderOpcode.X_GLrop_StencilOpSeparate, length, face, sfail, dpfail, dppass);
    }

    /**
     * Same order as readBody, so a body written here reads back to the same four values.
     */
    public void writeBody(RawGLrop_StencilOpSeparate command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.face);
        buffer.putCARD32asInt(command.sfail);
        buffer.putCARD32asInt(command.dpfail);
        buffer.putCARD32asInt(command.dppass);
    }

    /**
     * Compressed counterpart of readBody; its order must track encode.
     */
    public RawGLrop_StencilOpSeparate decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int face = buffer.decodeCARD32asInt();
        int sfail = buffer.decodeCARD32asInt();
        int dpfail = buffer.decodeCARD32asInt();
        int dppass = buffer.decodeCARD32asInt();
        return new RawGLrop_StencilOpSeparate(GLXRenderOpcode.X_GLrop_StencilOpSeparate, length, face, sfail, dpfail, dppass);
    }

    /**
     * Writes to the compressed stream in the same order decode reads.
     */
    public void encode(RawGLrop_StencilOpSeparate command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.face);
        buffer.encodeCARD32asInt(command.sfail);
        buffer.encodeCARD32asInt(command.dpfail);
        buffer.encodeCARD32asInt(command.dppass);
    }
}
