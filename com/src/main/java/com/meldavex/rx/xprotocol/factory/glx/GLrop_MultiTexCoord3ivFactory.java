/*
 * Converts the GLX render command for a three-component integer multitexture coordinate between
 * its request object and both the raw wire body (readBody, writeBody) and the compressed stream
 * (decode, encode). Every method handles a 32-bit target first, then three 32-bit integers, so the
 * raw body is 4 + 3 × 4 = 16 bytes. Reading and writing must keep this order for a written body to
 * read back as the same request.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord3iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord3iv.class)
public final class GLrop_MultiTexCoord3ivFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord3iv>
{

    public static final GLrop_MultiTexCoord3ivFactory instance = new GLrop_MultiTexCoord3ivFactory();

    @Override
    public RawGLrop_MultiTexCoord3iv readBody(int length, XByteBuffer buffer)
    {
        int p0;
        p0 = buffer.getCARD32asInt();
        int[] p1;
        // readBody fills a fresh array in place, while decode gets a new array back from the
        // decode buffer; both use the same constant count of three.
        p1 = new int[3];
        buffer.getLISTofINT32(p1);
        return new RawGLrop_MultiTexCoord3iv(GLXRenderOpcode.X_GLrop_MultiTexCoord3iv, length, p0, p1);
    }

    @Override
    public void writeBody(RawGLrop_MultiTexCoord3iv request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.target);
        buffer.putLISTofINT32(request.v);
    }

    @Override
    public RawGLrop_MultiTexCoord3iv decode(
            int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        int p0;
        p0 = buffer.decodeCARD32asInt();
        int[] p1;
        p1 = buffer.decodeLISTofINT32(3);
        return new RawGLrop_MultiTexCoord3iv(GLXRenderOpcode.X_GLrop_MultiTexCoord3iv, length, p0, p1);
    }

    @Override
    public void encode(RawGLrop_MultiTexCoord3iv request, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        // The target goes out before the list, the same order decode reads them.
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeLISTofINT32(request.v);
    }

}
