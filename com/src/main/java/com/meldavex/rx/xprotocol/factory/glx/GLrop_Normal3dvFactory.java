/*
 * Converts the GLX render command for a normal given as three doubles between its request object
 * and the raw wire body (readBody, writeBody) or the compressed stream (decode, encode). The body
 * is just the three 64-bit values, 3 × 8 = 24 bytes, with no target field. Each of the four
 * methods handles this one array.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Normal3dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Normal3dv.class)
public final class GLrop_Normal3dvFactory implements IRenderCmdFactory<RawGLrop_Normal3dv>
{

    public static final GLrop_Normal3dvFactory instance = new GLrop_Normal3dvFactory();

    @Override
    public RawGLrop_Normal3dv readBody(int length, XByteBuffer buffer)
    {
        double[] p0;
        // Sized at three regardless of length, which is only passed through to the request;
        // getLISTofFLOAT64 fills it in place.
        p0 = new double[3];
        buffer.getLISTofFLOAT64(p0);
        return new RawGLrop_Normal3dv(GLXRenderOpcode.X_GLrop_Normal3dv, length, p0);
    }

    @Override
    public void writeBody(RawGLrop_Normal3dv request, XByteBuffer buffer)
    {
        buffer.putLISTofFLOAT64(request.v);
    }

    @Override
    public RawGLrop_Normal3dv decode(
            int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        double[] p0;
        // Unlike readBody, the decode buffer returns a new array of the requested count.
        p0 = buffer.decodeLISTofFLOAT64(3);
        return new RawGLrop_Normal3dv(GLXRenderOpcode.X_GLrop_Normal3dv, length, p0);
    }

    @Override
    public void encode(RawGLrop_Normal3dv request, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeLISTofFLOAT64(request.v);
    }

}
