/*
 * Converts the fog render command that carries a CARD32 pname and a FLOAT32 param between its
 * record form and two wire forms. readBody and writeBody work on the plain byte buffer, decode and
 * encode on the compressor's buffers. The body is always pname then param, 8 bytes in plain form,
 * and each reader must take the fields in the order its matching writer emits them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Fogf;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Fogf.class)
public final class GLrop_FogfFactory implements IRenderCmdFactory<RawGLrop_Fogf>
{
    /**
     * Shared instance; no other fields exist, so calls share no state.
     */
    public static final GLrop_FogfFactory instance = new GLrop_FogfFactory();

    @Override
    public RawGLrop_Fogf readBody(int length, XByteBuffer buffer)
    {
        // pname: CARD32
        final int pname = buffer.getCARD32asInt();

        // param: FLOAT32
        final float param = buffer.getFLOAT32();

        // Both fields are 4 bytes and nothing in the stream marks which is which, so swapping the
        // two reads above would hand the float's bits to pname and the pname's bits to param
        // without any error.
        return new RawGLrop_Fogf(GLXRenderOpcode.X_GLrop_Fogf, length, pname, param);
    }

    @Override
    public void writeBody(RawGLrop_Fogf command, XByteBuffer buffer)
    {
        // pname: CARD32
        buffer.putCARD32asInt(command.pname);

        // param: FLOAT32
        buffer.putFLOAT32(command.param);
    }

    @Override
    public RawGLrop_Fogf decode(int length, SequenceNumberQueueEntry seqNumCache,
                                RequestCache requestCache, XDecodeBuffer buffer)
    {
        // pname: CARD32
        final int pname = buffer.decodeCARD32asInt();

        // param: FLOAT32
        final float param = buffer.decodeFLOAT32();

        return new RawGLrop_Fogf(GLXRenderOpcode.X_GLrop_Fogf, length, pname, param);
    }

    /**
     * encode keeps the pname-then-param order that decode on the other side reads back.
     */
    @Override
    public void encode(RawGLrop_Fogf command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer)
    {
        // pname: CARD32
        buffer.encodeCARD32asInt(command.pname);

        // param: FLOAT32
        buffer.encodeFLOAT32(command.param);
    }
}
