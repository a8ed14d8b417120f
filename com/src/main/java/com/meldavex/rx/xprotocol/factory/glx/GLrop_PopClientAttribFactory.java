/*
 * Converts the PopClientAttrib render command between the plain wire form handled by readBody and
 * writeBody and the coded form handled by decode and encode. Each read path wraps the fixed opcode
 * and the caller's length in a new command without touching the buffer. Each write path emits
 * nothing, which keeps the two forms in step with no body bytes on either side.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PopClientAttrib;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PopClientAttrib has no body fields, so its methods read and write nothing beyond the given length.
 */
@GLXRenderFactory(RawGLrop_PopClientAttrib.class)
public final class GLrop_PopClientAttribFactory implements IRenderCmdFactory<RawGLrop_PopClientAttrib> {
    /**
     * With no state in the factory, one shared instance is enough for all callers.
     */
    public static final GLrop_PopClientAttribFactory instance = new GLrop_PopClientAttribFactory();

    @Override
    public RawGLrop_PopClientAttrib readBody(int length, XByteBuffer buffer) {
        // Reads nothing, so the buffer position is left where the caller put it.
        return new RawGLrop_PopClientAttrib(GLXRenderOpcode.X_GLrop_PopClientAttrib, length);
    }

    @Override
    public void writeBody(RawGLrop_PopClientAttrib command, XByteBuffer buffer) {
    }

    @Override
    public RawGLrop_PopClientAttrib decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Same result as readBody; the length is stored, not checked.
        return new RawGLrop_PopClientAttrib(GLXRenderOpcode.X_GLrop_PopClientAttrib, length);
    }

    @Override
    public void encode(RawGLrop_PopClientAttrib command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
    }
}
