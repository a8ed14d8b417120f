/*
 * Maps the TexCoord1fv render command, which carries one 32-bit float, between its wire form and
 * RawGLrop_TexCoord1fv. readBody and writeBody use the plain byte buffer, and decode and encode
 * use the compressor buffers. Each pair reads exactly what its partner writes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord1fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord1fv.class)
public final class GLrop_TexCoord1fvFactory implements IRenderCmdFactory<RawGLrop_TexCoord1fv> {

    /**
     * One instance shared by all callers, since there are no instance fields.
     */
    public static final GLrop_TexCoord1fvFactory instance = new GLrop_TexCoord1fvFactory();

    /**
     * The body is 4 bytes holding one float. The result carries the TexCoord1fv opcode and the
     * caller's length, unchanged and unchecked.
     */
    public RawGLrop_TexCoord1fv readBody(int length, XByteBuffer buffer) {
        float v = buffer.getFLOAT32();
        return new RawGLrop_TexCoord1fv(GLXRenderOpcode.X_GLrop_TexCoord1fv, length, v);
    }

    /**
     * Writes those same 4 bytes back.
     */
    public void writeBody(RawGLrop_TexCoord1fv command, XByteBuffer buffer) {
        buffer.putFLOAT32(command.v);
    }

    /**
     * Reads the single float that encode produced.
     */
    public RawGLrop_TexCoord1fv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        float v = buffer.decodeFLOAT32();
        return new RawGLrop_TexCoord1fv(GLXRenderOpcode.X_GLrop_TexCoord1fv, length, v);
    }

    public void encode(RawGLrop_TexCoord1fv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeFLOAT32(command.v);
    }
}
