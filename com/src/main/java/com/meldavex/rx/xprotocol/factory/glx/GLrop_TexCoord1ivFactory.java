/*
 * Converts the TexCoord1iv render command, a single signed 32-bit integer, to and from
 * RawGLrop_TexCoord1iv. It uses the byte-buffer pair readBody and writeBody and the compressor
 * pair decode and encode.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord1iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord1iv.class)
public final class GLrop_TexCoord1ivFactory implements IRenderCmdFactory<RawGLrop_TexCoord1iv> {

    /**
     * Shared instance with no per-call state.
     */
    public static final GLrop_TexCoord1ivFactory instance = new GLrop_TexCoord1ivFactory();

    /**
     * Reads one 4-byte INT32. Because the value is signed, a Java int holds it without any
     * conversion. The result gets the TexCoord1iv opcode, and the length is passed through as
     * given.
     */
    public RawGLrop_TexCoord1iv readBody(int length, XByteBuffer buffer) {
        int v = buffer.getINT32();
        return new RawGLrop_TexCoord1iv(GLXRenderOpcode.X_GLrop_TexCoord1iv, length, v);
    }

    /**
     * Writes back the 4-byte value that readBody reads.
     */
    public void writeBody(RawGLrop_TexCoord1iv command, XByteBuffer buffer) {
        buffer.putINT32(command.v);
    }

    /**
     * Takes the one integer that encode wrote, which is all the compressed body holds.
     */
    public RawGLrop_TexCoord1iv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int v = buffer.decodeINT32();
        return new RawGLrop_TexCoord1iv(GLXRenderOpcode.X_GLrop_TexCoord1iv, length, v);
    }

    public void encode(RawGLrop_TexCoord1iv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(command.v);
    }
}
