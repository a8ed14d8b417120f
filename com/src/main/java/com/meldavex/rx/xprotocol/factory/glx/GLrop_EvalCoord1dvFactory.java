/*
 * Converts the double-precision u of an EvalCoord1dv render command between a
 * RawGLrop_EvalCoord1dv object and two wire forms: raw bytes in an XByteBuffer through readBody
 * and writeBody, and the compressed stream through decode and encode. The two methods in each pair
 * must handle the same field in the same way, or a command will not survive a round trip. Each
 * rebuilt command gets the fixed EvalCoord1dv opcode and the length supplied by the caller.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalCoord1dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_EvalCoord1dv.class)
public final class GLrop_EvalCoord1dvFactory implements IRenderCmdFactory<RawGLrop_EvalCoord1dv> {

    /**
     * Shared instance: the class holds no per-call state, so this one object can serve every
     * command.
     */
    public static final GLrop_EvalCoord1dvFactory instance = new GLrop_EvalCoord1dvFactory();

    @Override
    public RawGLrop_EvalCoord1dv readBody(final int length, final XByteBuffer buffer) {
        // The body is a single 64-bit float, so readBody consumes exactly 8 bytes.
        final double u = buffer.getFLOAT64();
        return new RawGLrop_EvalCoord1dv(GLXRenderOpcode.X_GLrop_EvalCoord1dv, length, u);
    }

    @Override
    public void writeBody(final RawGLrop_EvalCoord1dv command, final XByteBuffer buffer) {
        buffer.putFLOAT64(command.u);
    }

    @Override
    public RawGLrop_EvalCoord1dv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                        final RequestCache requestCache, final XDecodeBuffer buffer) {

        // Pairs with encodeFLOAT64 in encode; both sides must use the 64-bit codec for the stream
        // to stay aligned.
        final double u = buffer.decodeFLOAT64();
        return new RawGLrop_EvalCoord1dv(GLXRenderOpcode.X_GLrop_EvalCoord1dv, length, u);
    }

    @Override
    public void encode(final RawGLrop_EvalCoord1dv command, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer buffer) {
        buffer.encodeFLOAT64(command.u);
    }

}
