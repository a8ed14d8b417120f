/*
 * Converts the BindProgramNV render command between its wire body and a RawGLrop_BindProgramNV
 * object along two paired paths. readBody and writeBody move the two 32-bit fields through an
 * XByteBuffer, and decode and encode move the same fields through the compressor's XDecodeBuffer
 * and XEncodeBuffer. Within each pair, target must come before program, or the receiving side
 * reads the two values swapped.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindProgramNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * BindProgramNV body: target then program, both CARD32.
 */
@GLXRenderFactory(RawGLrop_BindProgramNV.class)
public final class GLrop_BindProgramNVFactory implements IRenderCmdFactory<RawGLrop_BindProgramNV> {
    /**
     * One shared instance serves every command, since the class holds no other field and keeps
     * nothing between calls.
     */
    public static final GLrop_BindProgramNVFactory instance = new GLrop_BindProgramNVFactory();

    @Override
    public RawGLrop_BindProgramNV readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int program = buffer.getCARD32asInt();
        // The opcode is always the BindProgramNV constant, and length passes through unchanged, so
        // the object keeps the size the command arrived with.
        return new RawGLrop_BindProgramNV(GLXRenderOpcode.X_GLrop_BindProgramNV, length, target, program);
    }

    @Override
    public void writeBody(RawGLrop_BindProgramNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.program);
    }

    @Override
    public RawGLrop_BindProgramNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Reads target then program, the order encode writes them.
        int target = buffer.decodeCARD32asInt();
        int program = buffer.decodeCARD32asInt();
        return new RawGLrop_BindProgramNV(GLXRenderOpcode.X_GLrop_BindProgramNV, length, target, program);
    }

    @Override
    public void encode(RawGLrop_BindProgramNV command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        // Must stay in step with decode.
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.program);
    }
}
