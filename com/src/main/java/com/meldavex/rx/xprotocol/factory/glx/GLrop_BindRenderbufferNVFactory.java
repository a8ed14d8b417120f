/*
 * Carries the BindRenderbufferNV render command between wire form and a
 * RawGLrop_BindRenderbufferNV. It has the same layout as the plain renderbuffer codec, differing
 * only in the opcode constant stamped onto each decoded object. Raw reads and writes go through
 * XByteBuffer, and compressed ones go through XDecodeBuffer and XEncodeBuffer. On both paths
 * target comes first and renderbuffer second.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindRenderbufferNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * BindRenderbufferNV body: target then renderbuffer, both CARD32.
 */
@GLXRenderFactory(RawGLrop_BindRenderbufferNV.class)
public final class GLrop_BindRenderbufferNVFactory implements IRenderCmdFactory<RawGLrop_BindRenderbufferNV> {
    /**
     * Stateless singleton used for every command of this opcode.
     */
    public static final GLrop_BindRenderbufferNVFactory instance = new GLrop_BindRenderbufferNVFactory();

    @Override
    public RawGLrop_BindRenderbufferNV readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int renderbuffer = buffer.getCARD32asInt();
        // The opcode comes from the NV constant rather than from the bytes, so this factory has to
        // be selected for the right command before it is called.
        return new RawGLrop_BindRenderbufferNV(GLXRenderOpcode.X_GLrop_BindRenderbufferNV, length, target, renderbuffer);
    }

    @Override
    public void writeBody(RawGLrop_BindRenderbufferNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.renderbuffer);
    }

    @Override
    public RawGLrop_BindRenderbufferNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Order must mirror encode: target, then renderbuffer.
        int target = buffer.decodeCARD32asInt();
        int renderbuffer = buffer.decodeCARD32asInt();
        return new RawGLrop_BindRenderbufferNV(GLXRenderOpcode.X_GLrop_BindRenderbufferNV, length, target, renderbuffer);
    }

    @Override
    public void encode(RawGLrop_BindRenderbufferNV command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        // Writes exactly the two values decode reads, with nothing else in between.
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.renderbuffer);
    }
}
