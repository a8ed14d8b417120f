/*
 * Converts the PopMatrix render command between the plain wire form (readBody and writeBody) and
 * the coded form (decode and encode). Reading never consumes bytes and only pairs the fixed opcode
 * with the caller's length. Writing emits nothing, so the two directions stay symmetric with an
 * empty body.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PopMatrix;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PopMatrix has no body fields, so its methods read and write nothing beyond the given length.
 */
@GLXRenderFactory(RawGLrop_PopMatrix.class)
public final class GLrop_PopMatrixFactory implements IRenderCmdFactory<RawGLrop_PopMatrix> {
    /**
     * No fields are kept, so every caller can share this instance.
     */
    public static final GLrop_PopMatrixFactory instance = new GLrop_PopMatrixFactory();

    @Override
    public RawGLrop_PopMatrix readBody(int length, XByteBuffer buffer) {
        // Leaves the buffer untouched and carries the length into the command unchanged.
        return new RawGLrop_PopMatrix(GLXRenderOpcode.X_GLrop_PopMatrix, length);
    }

    @Override
    public void writeBody(RawGLrop_PopMatrix command, XByteBuffer buffer) {
    }

    @Override
    public RawGLrop_PopMatrix decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Identical to readBody because the coded body is empty as well.
        return new RawGLrop_PopMatrix(GLXRenderOpcode.X_GLrop_PopMatrix, length);
    }

    @Override
    public void encode(RawGLrop_PopMatrix command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
    }
}
