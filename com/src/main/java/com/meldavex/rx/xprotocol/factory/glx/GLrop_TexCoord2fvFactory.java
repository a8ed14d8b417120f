/*
 * Converts the TexCoord2fv render command, a pair of 32-bit floats, to and from
 * RawGLrop_TexCoord2fv. readBody and writeBody use the byte buffer, and decode and encode use the
 * compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord2fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord2fv.class)
public final class GLrop_TexCoord2fvFactory implements IRenderCmdFactory<RawGLrop_TexCoord2fv> {

    public static final GLrop_TexCoord2fvFactory instance = new GLrop_TexCoord2fvFactory();

    public RawGLrop_TexCoord2fv readBody(int length, XByteBuffer buffer) {
        // The two-element array fixes the read at 2 × 4 = 8 bytes. The result carries the
        // TexCoord2fv opcode and the length as passed.
        float[] v = new float[2]; // CMP 2
        buffer.getLISTofFLOAT32(v);
        return new RawGLrop_TexCoord2fv(GLXRenderOpcode.X_GLrop_TexCoord2fv, length, v);
    }

    public void writeBody(RawGLrop_TexCoord2fv command, XByteBuffer buffer) {
        // Writes command.v as a float list. readBody reads back exactly two, so v is expected to
        // hold two values.
        buffer.putLISTofFLOAT32(command.v);
    }

    public RawGLrop_TexCoord2fv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // The explicit count of 2 mirrors the array size in readBody.
        float[] v = buffer.decodeLISTofFLOAT32(2); // CMP 2
        return new RawGLrop_TexCoord2fv(GLXRenderOpcode.X_GLrop_TexCoord2fv, length, v);
    }

    public void encode(RawGLrop_TexCoord2fv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        // Must produce the two floats that decode asks for.
        buffer.encodeLISTofFLOAT32(command.v);
    }
}
