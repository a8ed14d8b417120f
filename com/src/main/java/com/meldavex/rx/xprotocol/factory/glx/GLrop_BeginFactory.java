/*
 * Converts the GLX Begin render command between RawGLrop_Begin and its wire forms. readBody and
 * writeBody use a plain XByteBuffer, and decode and encode use a compressed stream. The body is
 * just the mode value, and readers rebuild the command with X_GLrop_Begin and the caller's length.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Begin;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Begin.class)
public final class GLrop_BeginFactory implements IRenderCmdFactory<RawGLrop_Begin> {
    public static final GLrop_BeginFactory instance = new GLrop_BeginFactory();

    public RawGLrop_Begin readBody(int length, XByteBuffer buffer) {
        int mode = buffer.getCARD32asInt();

        return new RawGLrop_Begin(
            GLXRenderOpcode.X_GLrop_Begin,
            length,
            mode
        );
    }

    /**
     * Writes the mode alone; the opcode and length held by the command are not written here.
     */
    public void writeBody(RawGLrop_Begin command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.mode);
    }

    /**
     * The caches go unused; mode is the only field decoded, mirroring encode.
     */
    public RawGLrop_Begin decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int mode = buffer.decodeCARD32asInt();

        return new RawGLrop_Begin(
            GLXRenderOpcode.X_GLrop_Begin,
            length,
            mode
        );
    }

    public void encode(RawGLrop_Begin command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.mode);
    }
}
