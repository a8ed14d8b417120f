package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LoadIdentity;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Represents a protocol factory for X_GLrop_LoadIdentity rendering commands.
 */
@GLXRenderFactory(RawGLrop_LoadIdentity.class)
public final class GLrop_LoadIdentityFactory implements IRenderCmdFactory<RawGLrop_LoadIdentity> {
    /**
     * Shared instance. The class holds no fields, so one object can serve every request.
     */
    public static final GLrop_LoadIdentityFactory instance = new GLrop_LoadIdentityFactory();

    /**
     * No-op
     *
     * @param length the length of the entire protocol element (including the opcode/length header and any body)
     * @param buffer the buffer to read from.
     * @return the request that was read
     */
    @Override
    public RawGLrop_LoadIdentity readBody(int length, XByteBuffer buffer) {
        // The request has no body, so nothing is read from the buffer and the given length is kept
        // on the command unchanged.
        return new RawGLrop_LoadIdentity(GLXRenderOpcode.X_GLrop_LoadIdentity, length);
    }

    /**
     * No-op
     *
     * @param command the command to write
     * @param buffer  the buffer to write to.
     */
    @Override
    public void writeBody(RawGLrop_LoadIdentity command, XByteBuffer buffer) {
    }

    /**
     * No-op
     *
     * @param length        the length of the item being read.
     * @param seqNumCache   the sequence number cache to use.
     * @param requestCache  the request cache to use.
     * @param decodeBuffer  the delta buffer to decode information from.
     * @return the decoded request.
     */
    @Override
    public RawGLrop_LoadIdentity decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer) {
        // Mirrors readBody: no fields follow the length, so nothing is taken from the decode
        // buffer, and encode writes nothing to match.
        return new RawGLrop_LoadIdentity(GLXRenderOpcode.X_GLrop_LoadIdentity, length);
    }

    /**
     * No-op
     *
     * @param command       the request to encode.
     * @param seqNumCache   the sequence number cache to use.
     * @param requestCache  the request cache to use.
     * @param encodeBuffer  the delta buffer to encode information to.
     */
    @Override
    public void encode(RawGLrop_LoadIdentity command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {
    }
}
