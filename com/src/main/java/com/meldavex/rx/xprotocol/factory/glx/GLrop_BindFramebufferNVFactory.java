/*
 * Converts the GLX BindFramebufferNV render command between raw bytes and the compressed stream,
 * with the same target-then-framebuffer layout as the non-NV factory. The factory is a stateless
 * singleton: the length is passed through and the caches are unused. The X_GLrop_BindFramebufferNV
 * opcode set on each command it builds is what distinguishes it.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindFramebufferNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * BindFramebufferNV body: target then framebuffer, both CARD32.
 */
@GLXRenderFactory(RawGLrop_BindFramebufferNV.class)
public final class GLrop_BindFramebufferNVFactory implements IRenderCmdFactory<RawGLrop_BindFramebufferNV> {
    public static final GLrop_BindFramebufferNVFactory instance = new GLrop_BindFramebufferNVFactory();

    @Override
    public RawGLrop_BindFramebufferNV readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int framebuffer = buffer.getCARD32asInt();
        // The opcode is fixed by this factory rather than read from the buffer.
        return new RawGLrop_BindFramebufferNV(GLXRenderOpcode.X_GLrop_BindFramebufferNV, length, target, framebuffer);
    }

    @Override
    public void writeBody(RawGLrop_BindFramebufferNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.framebuffer);
    }

    @Override
    public RawGLrop_BindFramebufferNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // decode must read target first because encode writes it first; otherwise the two values
        // swap.
        int target = buffer.decodeCARD32asInt();
        int framebuffer = buffer.decodeCARD32asInt();
        return new RawGLrop_BindFramebufferNV(GLXRenderOpcode.X_GLrop_BindFramebufferNV, length, target, framebuffer);
    }

    @Override
    public void encode(RawGLrop_BindFramebufferNV command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.framebuffer);
    }
}
