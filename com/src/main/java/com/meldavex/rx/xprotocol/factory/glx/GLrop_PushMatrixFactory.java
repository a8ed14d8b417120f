/*
 * Handles a render command with no body. Reading it, in plain or compressed form, consumes nothing
 * and only wraps the X_GLrop_PushMatrix opcode and the caller's length in a RawGLrop_PushMatrix.
 * Writing it emits nothing.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PushMatrix;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PushMatrix.class)
public final class GLrop_PushMatrixFactory implements IRenderCmdFactory<RawGLrop_PushMatrix> {

    public static final GLrop_PushMatrixFactory instance = new GLrop_PushMatrixFactory();

    @Override
    public RawGLrop_PushMatrix readBody(int length, XByteBuffer buffer) {
        // No bytes are read, so the buffer position is left where the caller put it.
        return new RawGLrop_PushMatrix(GLXRenderOpcode.X_GLrop_PushMatrix, length);
    }

    @Override
    public void writeBody(RawGLrop_PushMatrix command, XByteBuffer buffer) {
    }

    @Override
    public RawGLrop_PushMatrix decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        return new RawGLrop_PushMatrix(GLXRenderOpcode.X_GLrop_PushMatrix, length);
    }

    /**
     * Writes nothing, matching decode, which reads nothing; adding a field on only one side would
     * misalign the compressed stream.
     */
    @Override
    public void encode(RawGLrop_PushMatrix command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
    }

}
