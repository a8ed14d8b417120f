/*
 * Converts the integer indices i and j of an EvalPoint2 command between a RawGLrop_EvalPoint2
 * object and its wire forms. Raw XByteBuffer bytes go through readBody and writeBody, and the
 * compressed stream goes through decode and encode. Every method handles i before j. The opcode is
 * fixed, and the caller's length is passed through.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalPoint2;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_EvalPoint2.class)
public final class GLrop_EvalPoint2Factory implements IRenderCmdFactory<RawGLrop_EvalPoint2> {

    /**
     * Stateless singleton.
     */
    public static final GLrop_EvalPoint2Factory instance = new GLrop_EvalPoint2Factory();

    @Override
    public RawGLrop_EvalPoint2 readBody(final int length, final XByteBuffer buffer) {
        // Two signed 32-bit integers, 8 bytes, read in the same order that writeBody writes them.
        final int i = buffer.getINT32();
        final int j = buffer.getINT32();
        return new RawGLrop_EvalPoint2(GLXRenderOpcode.X_GLrop_EvalPoint2, length, i, j);
    }

    @Override
    public void writeBody(final RawGLrop_EvalPoint2 command, final XByteBuffer buffer) {
        buffer.putINT32(command.i);
        buffer.putINT32(command.j);
    }

    @Override
    public RawGLrop_EvalPoint2 decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                      final RequestCache requestCache, final XDecodeBuffer buffer) {

        // The order here must match encode: i first, then j. Otherwise the two indices would be
        // exchanged without any error.
        final int i = buffer.decodeINT32();
        final int j = buffer.decodeINT32();
        return new RawGLrop_EvalPoint2(GLXRenderOpcode.X_GLrop_EvalPoint2, length, i, j);
    }

    @Override
    public void encode(final RawGLrop_EvalPoint2 command, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer buffer) {
        buffer.encodeINT32(command.i);
        buffer.encodeINT32(command.j);
    }

}
