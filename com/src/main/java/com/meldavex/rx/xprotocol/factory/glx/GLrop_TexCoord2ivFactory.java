/*
 * Converts the TexCoord2iv render command, a pair of signed 32-bit integers, to and from
 * RawGLrop_TexCoord2iv. readBody and writeBody use the byte buffer, and decode and encode use the
 * compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord2iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord2iv.class)
public final class GLrop_TexCoord2ivFactory implements IRenderCmdFactory<RawGLrop_TexCoord2iv> {

    public static final GLrop_TexCoord2ivFactory instance = new GLrop_TexCoord2ivFactory();

    public RawGLrop_TexCoord2iv readBody(int length, XByteBuffer buffer) {
        // The array length decides the read size: 2 × 4 = 8 bytes. The result gets the TexCoord2iv
        // opcode and the caller's length unchanged.
        int[] v = new int[2]; // CMP 2
        buffer.getLISTofINT32(v);
        return new RawGLrop_TexCoord2iv(GLXRenderOpcode.X_GLrop_TexCoord2iv, length, v);
    }

    public void writeBody(RawGLrop_TexCoord2iv command, XByteBuffer buffer) {
        // Writes command.v as an INT32 list. readBody reads back exactly two, so v is expected to
        // hold two values.
        buffer.putLISTofINT32(command.v);
    }

    public RawGLrop_TexCoord2iv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // The count of 2 here must stay equal to the array size in readBody.
        int[] v = buffer.decodeLISTofINT32(2); // CMP 2
        return new RawGLrop_TexCoord2iv(GLXRenderOpcode.X_GLrop_TexCoord2iv, length, v);
    }

    public void encode(RawGLrop_TexCoord2iv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        // Must emit the two integers that decode asks for.
        buffer.encodeLISTofINT32(command.v);
    }
}
