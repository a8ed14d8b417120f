/*
 * Converts the GLX render command for a four-component float multitexture coordinate between its
 * request object and the raw wire body (readBody, writeBody) or the compressed stream (decode,
 * encode). All four methods take the fields in one order, a 32-bit target then four 32-bit floats.
 * The raw body is 4 + 4 × 4 = 20 bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord4fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord4fv.class)
public final class GLrop_MultiTexCoord4fvFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord4fv>
{

    public static final GLrop_MultiTexCoord4fvFactory instance = new GLrop_MultiTexCoord4fvFactory();

    @Override
    public RawGLrop_MultiTexCoord4fv readBody(int length, XByteBuffer buffer)
    {
        int p0;
        p0 = buffer.getCARD32asInt();
        float[] p1;
        // The element count is fixed at four; length does not size the array and is only handed on
        // to the request.
        p1 = new float[4];
        buffer.getLISTofFLOAT32(p1);
        return new RawGLrop_MultiTexCoord4fv(GLXRenderOpcode.X_GLrop_MultiTexCoord4fv, length, p0, p1);
    }

    @Override
    public void writeBody(RawGLrop_MultiTexCoord4fv request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.target);
        buffer.putLISTofFLOAT32(request.v);
    }

    @Override
    public RawGLrop_MultiTexCoord4fv decode(
            int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        int p0;
        p0 = buffer.decodeCARD32asInt();
        float[] p1;
        p1 = buffer.decodeLISTofFLOAT32(4);
        return new RawGLrop_MultiTexCoord4fv(GLXRenderOpcode.X_GLrop_MultiTexCoord4fv, length, p0, p1);
    }

    @Override
    public void encode(RawGLrop_MultiTexCoord4fv request, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        // Written in the order decode reads, which the decoder relies on to rebuild the request.
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeLISTofFLOAT32(request.v);
    }

}
