/*
 * Converts the GLX Accum render command between RawGLrop_Accum and two wire forms: a plain
 * XByteBuffer via readBody and writeBody, and a compressed stream via decode and encode. Both
 * pairs handle the body as op followed by value. Each reader rebuilds the command with the fixed
 * X_GLrop_Accum opcode and the length the caller supplies.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Accum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Accum.class)
public final class GLrop_AccumFactory implements IRenderCmdFactory<RawGLrop_Accum> {
    public static final GLrop_AccumFactory instance = new GLrop_AccumFactory();

    /**
     * Field order must match writeBody, op first and then value, or a round trip would swap them.
     */
    public RawGLrop_Accum readBody(int length, XByteBuffer buffer) {
        int op = buffer.getCARD32asInt();
        float value = buffer.getFLOAT32();

        return new RawGLrop_Accum(
            GLXRenderOpcode.X_GLrop_Accum,
            length,
            op,
            value
        );
    }

    public void writeBody(RawGLrop_Accum command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.op);
        buffer.putFLOAT32(command.value);
    }

    /**
     * seqNumCache and requestCache are not consulted; only the buffer supplies fields, in the same
     * order that encode writes them.
     */
    public RawGLrop_Accum decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int op = buffer.decodeCARD32asInt();
        float value = buffer.decodeFLOAT32();

        return new RawGLrop_Accum(
            GLXRenderOpcode.X_GLrop_Accum,
            length,
            op,
            value
        );
    }

    public void encode(RawGLrop_Accum command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.op);
        buffer.encodeFLOAT32(command.value);
    }
}
