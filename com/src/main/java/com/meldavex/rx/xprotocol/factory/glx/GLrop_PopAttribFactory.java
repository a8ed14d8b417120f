/*
 * Converts the PopAttrib render command between its plain wire form (readBody and writeBody on
 * XByteBuffer) and its coded form (decode and encode on the decode and encode buffers). Both read
 * paths build the same command from the fixed opcode and the caller's length. Both write paths
 * emit nothing, so a command read one way can be written the other way unchanged.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PopAttrib;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PopAttrib has no body fields, so its methods read and write nothing beyond the given length.
 */
@GLXRenderFactory(RawGLrop_PopAttrib.class)
public final class GLrop_PopAttribFactory implements IRenderCmdFactory<RawGLrop_PopAttrib> {
    /**
     * The factory holds no fields, so this one shared instance serves every command.
     */
    public static final GLrop_PopAttribFactory instance = new GLrop_PopAttribFactory();

    @Override
    public RawGLrop_PopAttrib readBody(int length, XByteBuffer buffer) {
        // No bytes are consumed; the length goes into the command exactly as given.
        return new RawGLrop_PopAttrib(GLXRenderOpcode.X_GLrop_PopAttrib, length);
    }

    @Override
    public void writeBody(RawGLrop_PopAttrib command, XByteBuffer buffer) {
    }

    @Override
    public RawGLrop_PopAttrib decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Mirrors readBody, since the coded form has no body values to read either.
        return new RawGLrop_PopAttrib(GLXRenderOpcode.X_GLrop_PopAttrib, length);
    }

    @Override
    public void encode(RawGLrop_PopAttrib command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
    }
}
