/*
 * Converts the single integer index i of an EvalPoint1 command between a RawGLrop_EvalPoint1
 * object and the wire. readBody and writeBody use raw XByteBuffer bytes, and decode and encode use
 * the compressed stream. Each rebuilt command gets the EvalPoint1 opcode constant and the caller's
 * length.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalPoint1;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_EvalPoint1.class)
public final class GLrop_EvalPoint1Factory implements IRenderCmdFactory<RawGLrop_EvalPoint1> {

    /**
     * One instance shared by every caller; there is no state to isolate.
     */
    public static final GLrop_EvalPoint1Factory instance = new GLrop_EvalPoint1Factory();

    @Override
    public RawGLrop_EvalPoint1 readBody(final int length, final XByteBuffer buffer) {
        // The body is a single signed 32-bit integer, 4 bytes.
        final int i = buffer.getINT32();
        return new RawGLrop_EvalPoint1(GLXRenderOpcode.X_GLrop_EvalPoint1, length, i);
    }

    @Override
    public void writeBody(final RawGLrop_EvalPoint1 command, final XByteBuffer buffer) {
        buffer.putINT32(command.i);
    }

    @Override
    public RawGLrop_EvalPoint1 decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                      final RequestCache requestCache, final XDecodeBuffer buffer) {

        // Uses the same INT32 codec as encode, so the compressed stream stays aligned for the
        // commands that follow.
        final int i = buffer.decodeINT32();
        return new RawGLrop_EvalPoint1(GLXRenderOpcode.X_GLrop_EvalPoint1, length, i);
    }

    @Override
    public void encode(final RawGLrop_EvalPoint1 command, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer buffer) {
        buffer.encodeINT32(command.i);
    }

}
