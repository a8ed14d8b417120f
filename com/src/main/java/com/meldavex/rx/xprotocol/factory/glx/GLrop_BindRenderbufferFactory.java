/*
 * Translates the BindRenderbuffer render command between its body bytes and a
 * RawGLrop_BindRenderbuffer. readBody and writeBody use the raw XByteBuffer, while decode and
 * encode use the compressor's buffers. Both pairs carry target first and renderbuffer second as
 * 32-bit values. Each writer must emit fields in exactly the order its matching reader consumes
 * them, because neither side carries any field tags.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindRenderbuffer;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * BindRenderbuffer body: target then renderbuffer, both CARD32.
 */
@GLXRenderFactory(RawGLrop_BindRenderbuffer.class)
public final class GLrop_BindRenderbufferFactory implements IRenderCmdFactory<RawGLrop_BindRenderbuffer> {
    /**
     * Shared instance; the class has no mutable state, so concurrent use does not mix values
     * between commands.
     */
    public static final GLrop_BindRenderbufferFactory instance = new GLrop_BindRenderbufferFactory();

    @Override
    public RawGLrop_BindRenderbuffer readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int renderbuffer = buffer.getCARD32asInt();
        // The caller's length is stored as given, and no check ties it to the eight body bytes
        // read here.
        return new RawGLrop_BindRenderbuffer(GLXRenderOpcode.X_GLrop_BindRenderbuffer, length, target, renderbuffer);
    }

    @Override
    public void writeBody(RawGLrop_BindRenderbuffer command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.renderbuffer);
    }

    @Override
    public RawGLrop_BindRenderbuffer decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Same field order as encode below; changing one side without the other swaps the two
        // values.
        int target = buffer.decodeCARD32asInt();
        int renderbuffer = buffer.decodeCARD32asInt();
        return new RawGLrop_BindRenderbuffer(GLXRenderOpcode.X_GLrop_BindRenderbuffer, length, target, renderbuffer);
    }

    @Override
    public void encode(RawGLrop_BindRenderbuffer command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.renderbuffer);
    }
}
