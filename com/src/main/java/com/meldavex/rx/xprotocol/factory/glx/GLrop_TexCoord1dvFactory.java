/*
 * Converts the TexCoord1dv render command, whose body is one 64-bit float, to and from a
 * RawGLrop_TexCoord1dv object. readBody and writeBody use the plain byte buffer, and decode and
 * encode use the compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord1dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord1dv.class)
public final class GLrop_TexCoord1dvFactory implements IRenderCmdFactory<RawGLrop_TexCoord1dv> {

    /**
     * Shared instance; the class keeps no per-call state.
     */
    public static final GLrop_TexCoord1dvFactory instance = new GLrop_TexCoord1dvFactory();

    /**
     * Reads 8 bytes as one double and tags it with the TexCoord1dv opcode. The length is kept as
     * passed, with no check against the 8 bytes.
     */
    public RawGLrop_TexCoord1dv readBody(int length, XByteBuffer buffer) {
        double v = buffer.getFLOAT64();
        return new RawGLrop_TexCoord1dv(GLXRenderOpcode.X_GLrop_TexCoord1dv, length, v);
    }

    /**
     * Writes the single 8-byte value that readBody expects.
     */
    public void writeBody(RawGLrop_TexCoord1dv command, XByteBuffer buffer) {
        buffer.putFLOAT64(command.v);
    }

    /**
     * Counterpart of encode: one FLOAT64 in, and nothing else read.
     */
    public RawGLrop_TexCoord1dv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        double v = buffer.decodeFLOAT64();
        return new RawGLrop_TexCoord1dv(GLXRenderOpcode.X_GLrop_TexCoord1dv, length, v);
    }

    public void encode(RawGLrop_TexCoord1dv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeFLOAT64(command.v);
    }
}
