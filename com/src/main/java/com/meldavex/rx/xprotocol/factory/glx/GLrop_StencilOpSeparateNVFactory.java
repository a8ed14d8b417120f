/*
 * Builds RawGLrop_StencilOpSeparateNV objects from render bodies and turns them back into bytes,
 * for both the plain byte buffer (readBody, writeBody) and the compressor streams (decode,
 * encode). Every method handles face, sfail, dpfail and dppass as 32-bit values in that order. A
 * change to the order in one method must be made in its partner as well.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilOpSeparateNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_StencilOpSeparateNV.class)
public final class GLrop_StencilOpSeparateNVFactory implements IRenderCmdFactory<RawGLrop_StencilOpSeparateNV> {

    /**
     * Shared instance that holds no per-call state.
     */
    public static final GLrop_StencilOpSeparateNVFactory instance = new GLrop_StencilOpSeparateNVFactory();

    /**
     * Reads 4 × 4 = 16 bytes. The command is tagged with the StencilOpSeparateNV opcode and keeps
     * the caller's length.
     */
    public RawGLrop_StencilOpSeparateNV readBody(int length, XByteBuffer buffer) {
        int face = buffer.getCARD32asInt();
        int sfail = buffer.getCARD32asInt();
        int dpfail = buffer.getCARD32asInt();
        int dppass = buffer.getCARD32asInt();
        return new RawGLrop_StencilOpSeparateNV(GLXRenderOpcode.X_GLrop_StencilOpSeparateNV, length, face, sfail, dpfail, dppass);
    }

    /**
     * Produces the 16-byte layout that readBody parses.
     */
    public void writeBody(RawGLrop_StencilOpSeparateNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.face);
        buffer.putCARD32asInt(command.sfail);
        buffer.putCARD32asInt(command.dpfail);
        buffer.putCARD32asInt(command.dppass);
    }

    /**
     * Takes the same four values from the compressed stream; the length is passed through
     * unchecked here too.
     */
    public RawGLrop_StencilOpSeparateNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int face = buffer.decodeCARD32asInt();
        int sfail = buffer.decodeCARD32asInt();
        int dpfail = buffer.decodeCARD32asInt();
        int dppass = buffer.decodeCARD32asInt();
        return new RawGLrop_StencilOpSeparateNV(GLXRenderOpcode.X_GLrop_StencilOpSeparateNV, length, face, sfail, dpfail, dppass);
    }

    /**
     * Encodes in the order decode expects.
     */
    public void encode(RawGLrop_StencilOpSeparateNV command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.face);
        buffer.encodeCARD32asInt(command.sfail);
        buffer.encodeCARD32asInt(command.dpfail);
        buffer.encodeCARD32asInt(command.dppass);
    }
}
