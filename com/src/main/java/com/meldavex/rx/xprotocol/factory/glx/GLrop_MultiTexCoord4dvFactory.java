/*
 * Converts the GLX render command for a four-component double multitexture coordinate between its
 * request object and the raw wire body (readBody, writeBody) or the compressed stream (decode,
 * encode). Unlike the other multitexture factories here, the four 64-bit values come first and the
 * 32-bit target comes last. The raw body is 4 × 8 + 4 = 36 bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord4dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord4dv.class)
public final class GLrop_MultiTexCoord4dvFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord4dv>
{

    public static final GLrop_MultiTexCoord4dvFactory instance = new GLrop_MultiTexCoord4dvFactory();

    @Override
    public RawGLrop_MultiTexCoord4dv readBody(int length, XByteBuffer buffer)
    {
        // The array is read before the target; swapping these two reads would take the target from
        // the first double's bytes.
        double[] p1;
        p1 = new double[4];
        buffer.getLISTofFLOAT64(p1);
        int p0;
        p0 = buffer.getCARD32asInt();
        return new RawGLrop_MultiTexCoord4dv(GLXRenderOpcode.X_GLrop_MultiTexCoord4dv, length, p1, p0);
    }

    @Override
    public void writeBody(RawGLrop_MultiTexCoord4dv request, XByteBuffer buffer)
    {
        buffer.putLISTofFLOAT64(request.v);
        buffer.putCARD32asInt(request.target);
    }

    @Override
    public RawGLrop_MultiTexCoord4dv decode(
            int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        double[] p0;
        p0 = buffer.decodeLISTofFLOAT64(4);
        int p1;
        p1 = buffer.decodeCARD32asInt();
        // The local names are the reverse of readBody's, but the constructor still receives the
        // array first and the target second.
        return new RawGLrop_MultiTexCoord4dv(GLXRenderOpcode.X_GLrop_MultiTexCoord4dv, length, p0, p1);
    }

    @Override
    public void encode(RawGLrop_MultiTexCoord4dv request, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeLISTofFLOAT64(request.v);
        buffer.encodeCARD32asInt(request.target);
    }

}
