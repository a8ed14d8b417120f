/*
 * Converts PrimitiveRestartIndex between the plain wire form and the coded form. Each read path
 * takes one 32-bit value and wraps it with the fixed opcode and the caller's length. Each write
 * path emits only that value, so reader and writer must keep handling exactly one field.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PrimitiveRestartIndex;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PrimitiveRestartIndex body: a single CARD32 index.
 */
@GLXRenderFactory(RawGLrop_PrimitiveRestartIndex.class)
public final class GLrop_PrimitiveRestartIndexFactory implements IRenderCmdFactory<RawGLrop_PrimitiveRestartIndex> {
    /**
     * Stateless, so one shared instance serves every command.
     */
    public static final GLrop_PrimitiveRestartIndexFactory instance = new GLrop_PrimitiveRestartIndexFactory();

    @Override
    public RawGLrop_PrimitiveRestartIndex readBody(int length, XByteBuffer buffer) {
        // The index is held as a Java int, and writeBody and encode put that same int back out.
        int index = buffer.getCARD32asInt();
        // The length is stored as passed and not compared with the four-byte body.
        return new RawGLrop_PrimitiveRestartIndex(GLXRenderOpcode.X_GLrop_PrimitiveRestartIndex, length, index);
    }

    @Override
    public void writeBody(RawGLrop_PrimitiveRestartIndex command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.index);
    }

    @Override
    public RawGLrop_PrimitiveRestartIndex decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // decode must read the single value the same way encode writes it, or the coded stream
        // falls out of step.
        int index = buffer.decodeCARD32asInt();
        return new RawGLrop_PrimitiveRestartIndex(GLXRenderOpcode.X_GLrop_PrimitiveRestartIndex, length, index);
    }

    @Override
    public void encode(RawGLrop_PrimitiveRestartIndex command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.index);
    }
}
