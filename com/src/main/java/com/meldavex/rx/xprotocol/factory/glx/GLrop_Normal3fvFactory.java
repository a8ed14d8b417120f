/*
 * Converts the GLX render command for a normal given as three floats between its request object
 * and the raw wire body (readBody, writeBody) or the compressed stream (decode, encode). The body
 * is only the three 32-bit values, 3 × 4 = 12 bytes, with no target field. Each of the four
 * methods handles this one array.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Normal3fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Normal3fv.class)
public final class GLrop_Normal3fvFactory implements IRenderCmdFactory<RawGLrop_Normal3fv>
{

    public static final GLrop_Normal3fvFactory instance = new GLrop_Normal3fvFactory();

    @Override
    public RawGLrop_Normal3fv readBody(int length, XByteBuffer buffer)
    {
        float[] p0;
        // The count is fixed at three; length does not size the array and is only stored on the
        // request.
        p0 = new float[3];
        buffer.getLISTofFLOAT32(p0);
        return new RawGLrop_Normal3fv(GLXRenderOpcode.X_GLrop_Normal3fv, length, p0);
    }

    @Override
    public void writeBody(RawGLrop_Normal3fv request, XByteBuffer buffer)
    {
        buffer.putLISTofFLOAT32(request.v);
    }

    @Override
    public RawGLrop_Normal3fv decode(
            int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        float[] p0;
        // The decode buffer returns a new three-element array rather than filling one passed in.
        p0 = buffer.decodeLISTofFLOAT32(3);
        return new RawGLrop_Normal3fv(GLXRenderOpcode.X_GLrop_Normal3fv, length, p0);
    }

    @Override
    public void encode(RawGLrop_Normal3fv request, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeLISTofFLOAT32(request.v);
    }

}
