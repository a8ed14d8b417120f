/*
 * Converts the GLX render command for a four-component 16-bit integer multitexture coordinate
 * between its request object and the raw wire body (readBody, writeBody) or the compressed stream
 * (decode, encode). Every method handles a 32-bit target, then four 16-bit values. That gives 4 +
 * 4 × 2 = 12 bytes, already a multiple of four, so unlike the three-component short variant no pad
 * bytes are skipped or written.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord4sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord4sv.class)
public final class GLrop_MultiTexCoord4svFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord4sv>
{

    public static final GLrop_MultiTexCoord4svFactory instance = new GLrop_MultiTexCoord4svFactory();

    @Override
    public RawGLrop_MultiTexCoord4sv readBody(int length, XByteBuffer buffer)
    {
        int p0;
        p0 = buffer.getCARD32asInt();
        short[] p1;
        // The count is fixed at four; length is not consulted.
        p1 = new short[4];
        buffer.getLISTofINT16(p1);
        return new RawGLrop_MultiTexCoord4sv(GLXRenderOpcode.X_GLrop_MultiTexCoord4sv, length, p0, p1);
    }

    @Override
    public void writeBody(RawGLrop_MultiTexCoord4sv request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.target);
        buffer.putLISTofINT16(request.v);
    }

    @Override
    public RawGLrop_MultiTexCoord4sv decode(
            int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        int p0;
        p0 = buffer.decodeCARD32asInt();
        short[] p1;
        // Decoded into a new array of four, after the target, matching the order encode writes.
        p1 = buffer.decodeLISTofINT16(4);
        return new RawGLrop_MultiTexCoord4sv(GLXRenderOpcode.X_GLrop_MultiTexCoord4sv, length, p0, p1);
    }

    @Override
    public void encode(RawGLrop_MultiTexCoord4sv request, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeLISTofINT16(request.v);
    }

}
