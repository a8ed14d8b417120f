/*
 * Converts the single-float fog-coordinate render command between its record form and two wire
 * forms. readBody and writeBody use the plain byte buffer, while decode and encode use the
 * compressor's decode and encode buffers. Each pair touches exactly one FLOAT32, so the plain body
 * is always 4 bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FogCoordfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_FogCoordfv.class)
public final class GLrop_FogCoordfvFactory implements IRenderCmdFactory<RawGLrop_FogCoordfv>
{
    /**
     * Shared instance; the class has no other fields, so one object can serve every call without
     * carrying state between them.
     */
    public static final GLrop_FogCoordfvFactory instance = new GLrop_FogCoordfvFactory();

    @Override
    public RawGLrop_FogCoordfv readBody(int length, XByteBuffer buffer)
    {
        // v: FLOAT32
        final float v = buffer.getFLOAT32();

        // The opcode is fixed here rather than read from the body, and length is passed into the
        // record as given; the read above takes one FLOAT32 whatever length says.
        return new RawGLrop_FogCoordfv(GLXRenderOpcode.X_GLrop_FogCoordfv, length, v);
    }

    @Override
    public void writeBody(RawGLrop_FogCoordfv command, XByteBuffer buffer)
    {
        // v: FLOAT32
        buffer.putFLOAT32(command.v);
    }

    @Override
    public RawGLrop_FogCoordfv decode(int length, SequenceNumberQueueEntry seqNumCache,
                                      RequestCache requestCache, XDecodeBuffer buffer)
    {
        // v: FLOAT32
        final float v = buffer.decodeFLOAT32();

        return new RawGLrop_FogCoordfv(GLXRenderOpcode.X_GLrop_FogCoordfv, length, v);
    }

    /**
     * encode writes the same single field that decode reads, so the two sides stay in step only
     * while both handle exactly one FLOAT32.
     */
    @Override
    public void encode(RawGLrop_FogCoordfv command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer)
    {
        // v: FLOAT32
        buffer.encodeFLOAT32(command.v);
    }
}
