/*
 * Converts the PopName render command between the plain wire form (readBody and writeBody) and the
 * coded form (decode and encode). The read paths consume no bytes and build the command from the
 * fixed opcode and the given length. The write paths emit nothing, so the empty body is the same
 * on both sides.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PopName;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PopName has no body fields, so its methods read and write nothing beyond the given length.
 */
@GLXRenderFactory(RawGLrop_PopName.class)
public final class GLrop_PopNameFactory implements IRenderCmdFactory<RawGLrop_PopName> {
    /**
     * The factory holds no state, so this single instance is shared.
     */
    public static final GLrop_PopNameFactory instance = new GLrop_PopNameFactory();

    @Override
    public RawGLrop_PopName readBody(int length, XByteBuffer buffer) {
        // Nothing is read; the length is passed through as received.
        return new RawGLrop_PopName(GLXRenderOpcode.X_GLrop_PopName, length);
    }

    @Override
    public void writeBody(RawGLrop_PopName command, XByteBuffer buffer) {
    }

    @Override
    public RawGLrop_PopName decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Matches readBody, since there is no coded body to decode.
        return new RawGLrop_PopName(GLXRenderOpcode.X_GLrop_PopName, length);
    }

    @Override
    public void encode(RawGLrop_PopName command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
    }
}
