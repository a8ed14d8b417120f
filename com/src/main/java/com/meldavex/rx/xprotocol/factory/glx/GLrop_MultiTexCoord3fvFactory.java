/*
 * Converts the GLX render command for a three-component float multitexture coordinate between its
 * request object and two byte forms: the raw wire body through readBody and writeBody, and the
 * compressed stream through decode and encode. Each pair handles the same two fields in the same
 * order, a 32-bit target followed by three 32-bit floats. The raw body is therefore 4 + 3 × 4 = 16
 * bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord3fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord3fv.class)
public final class GLrop_MultiTexCoord3fvFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord3fv>
{

    /**
     * One shared instance; the class declares no other fields, so it keeps no per-request state
     * and one object can serve every call.
     */
    public static final GLrop_MultiTexCoord3fvFactory instance = new GLrop_MultiTexCoord3fvFactory();

    @Override
    public RawGLrop_MultiTexCoord3fv readBody(int length, XByteBuffer buffer)
    {
        int p0;
        p0 = buffer.getCARD32asInt();
        float[] p1;
        // The count is fixed at three and is not derived from length, which is only handed on to
        // the request; getLISTofFLOAT32 fills this array in place.
        p1 = new float[3];
        buffer.getLISTofFLOAT32(p1);
        return new RawGLrop_MultiTexCoord3fv(GLXRenderOpcode.X_GLrop_MultiTexCoord3fv, length, p0, p1);
    }

    @Override
    public void writeBody(RawGLrop_MultiTexCoord3fv request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.target);
        buffer.putLISTofFLOAT32(request.v);
    }

    @Override
    public RawGLrop_MultiTexCoord3fv decode(
            int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        int p0;
        p0 = buffer.decodeCARD32asInt();
        float[] p1;
        p1 = buffer.decodeLISTofFLOAT32(3);
        return new RawGLrop_MultiTexCoord3fv(GLXRenderOpcode.X_GLrop_MultiTexCoord3fv, length, p0, p1);
    }

    @Override
    public void encode(RawGLrop_MultiTexCoord3fv request, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeLISTofFLOAT32(request.v);
    }

}
