/*
 * Converts the TexCoord2dv render command, a pair of 64-bit floats, to and from
 * RawGLrop_TexCoord2dv. readBody and writeBody work on the plain byte buffer, and decode and
 * encode work on the compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord2dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord2dv.class)
public final class GLrop_TexCoord2dvFactory implements IRenderCmdFactory<RawGLrop_TexCoord2dv> {

    public static final GLrop_TexCoord2dvFactory instance = new GLrop_TexCoord2dvFactory();

    /**
     * The array size sets how many values are read: 2 × 8 = 16 bytes. The result gets the
     * TexCoord2dv opcode and the caller's length.
     */
    public RawGLrop_TexCoord2dv readBody(int length, XByteBuffer buffer) {
        double[] v = new double[2]; // CMP 2
        buffer.getLISTofFLOAT64(v);
        return new RawGLrop_TexCoord2dv(GLXRenderOpcode.X_GLrop_TexCoord2dv, length, v);
    }

    /**
     * Writes command.v as a list of doubles. readBody reads back exactly two, so v is expected to
     * hold two values.
     */
    public void writeBody(RawGLrop_TexCoord2dv command, XByteBuffer buffer) {
        buffer.putLISTofFLOAT64(command.v);
    }

    /**
     * Here the count of 2 is given explicitly, matching the array size in readBody.
     */
    public RawGLrop_TexCoord2dv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        double[] v = buffer.decodeLISTofFLOAT64(2); // CMP 2
        return new RawGLrop_TexCoord2dv(GLXRenderOpcode.X_GLrop_TexCoord2dv, length, v);
    }

    /**
     * Must emit the two values that decode asks for.
     */
    public void encode(RawGLrop_TexCoord2dv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeLISTofFLOAT64(command.v);
    }
}
