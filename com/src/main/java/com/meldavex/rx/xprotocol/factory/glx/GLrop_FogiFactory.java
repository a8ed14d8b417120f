/*
 * Converts the fog render command that carries a CARD32 pname and a signed INT32 param between its
 * record form and two wire forms. readBody and writeBody use the plain byte buffer, decode and
 * encode the compressor's buffers. The body is always pname then param, 8 bytes in plain form, and
 * each reader must consume the fields in the order its matching writer produces them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Fogi;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Fogi.class)
public final class GLrop_FogiFactory implements IRenderCmdFactory<RawGLrop_Fogi>
{
    /**
     * Shared instance; the class has no other fields, so it holds no state between calls.
     */
    public static final GLrop_FogiFactory instance = new GLrop_FogiFactory();

    @Override
    public RawGLrop_Fogi readBody(int length, XByteBuffer buffer)
    {
        // pname: CARD32
        final int pname = buffer.getCARD32asInt();

        // param: INT32
        final int param = buffer.getINT32();

        // param is read as a signed INT32, unlike pname's CARD32; both take 4 bytes, so the order
        // of the two reads above is the only thing telling them apart.
        return new RawGLrop_Fogi(GLXRenderOpcode.X_GLrop_Fogi, length, pname, param);
    }

    @Override
    public void writeBody(RawGLrop_Fogi command, XByteBuffer buffer)
    {
        // pname: CARD32
        buffer.putCARD32asInt(command.pname);

        // param: INT32
        buffer.putINT32(command.param);
    }

    @Override
    public RawGLrop_Fogi decode(int length, SequenceNumberQueueEntry seqNumCache,
                                RequestCache requestCache, XDecodeBuffer buffer)
    {
        // pname: CARD32
        final int pname = buffer.decodeCARD32asInt();

        // param: INT32
        final int param = buffer.decodeINT32();

        return new RawGLrop_Fogi(GLXRenderOpcode.X_GLrop_Fogi, length, pname, param);
    }

    /**
     * encode follows the same pname-then-param order that decode reads back, and uses the INT32
     * encoder for param to match decodeINT32.
     */
    @Override
    public void encode(RawGLrop_Fogi command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer)
    {
        // pname: CARD32
        buffer.encodeCARD32asInt(command.pname);

        // param: INT32
        buffer.encodeINT32(command.param);
    }
}
