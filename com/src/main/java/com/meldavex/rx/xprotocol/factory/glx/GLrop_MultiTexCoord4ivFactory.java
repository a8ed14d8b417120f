/*
 * Converts the GLX render command for a four-component integer multitexture coordinate between its
 * request object and the raw wire body (readBody, writeBody) or the compressed stream (decode,
 * encode). Every method takes a 32-bit target first, then four 32-bit integers. The raw body is 4
 * + 4 × 4 = 20 bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord4iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord4iv.class)
public final class GLrop_MultiTexCoord4ivFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord4iv>
{

    /**
     * Shared instance; the class has no other fields, so one object can serve every request.
     */
    public static final GLrop_MultiTexCoord4ivFactory instance = new GLrop_MultiTexCoord4ivFactory();

    @Override
    public RawGLrop_MultiTexCoord4iv readBody(int length, XByteBuffer buffer)
    {
        int p0;
        p0 = buffer.getCARD32asInt();
        int[] p1;
        // Sized at four regardless of length, which only passes through to the request.
        p1 = new int[4];
        buffer.getLISTofINT32(p1);
        return new RawGLrop_MultiTexCoord4iv(GLXRenderOpcode.X_GLrop_MultiTexCoord4iv, length, p0, p1);
    }

    @Override
    public void writeBody(RawGLrop_MultiTexCoord4iv request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.target);
        buffer.putLISTofINT32(request.v);
    }

    @Override
    public RawGLrop_MultiTexCoord4iv decode(
            int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        int p0;
        p0 = buffer.decodeCARD32asInt();
        int[] p1;
        p1 = buffer.decodeLISTofINT32(4);
        return new RawGLrop_MultiTexCoord4iv(GLXRenderOpcode.X_GLrop_MultiTexCoord4iv, length, p0, p1);
    }

    @Override
    public void encode(RawGLrop_MultiTexCoord4iv request, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        // encode must emit the target before the list, mirroring decode, or the decoder would pair
        // the wrong values.
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeLISTofINT32(request.v);
    }

}
