/*
 * Converts the GLX render command for a three-component 16-bit integer multitexture coordinate
 * between its request object and the raw wire body (readBody, writeBody) or the compressed stream
 * (decode, encode). Each method handles a 32-bit target followed by three 16-bit values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord3sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultiTexCoord3sv.class)
public final class GLrop_MultiTexCoord3svFactory implements IRenderCmdFactory<RawGLrop_MultiTexCoord3sv>
{

    public static final GLrop_MultiTexCoord3svFactory instance = new GLrop_MultiTexCoord3svFactory();

    @Override
    public RawGLrop_MultiTexCoord3sv readBody(int length, XByteBuffer buffer)
    {
        int p0;
        p0 = buffer.getCARD32asInt();
        short[] p1;
        p1 = new short[3];
        buffer.getLISTofINT16(p1);
        // Three 16-bit values take 6 bytes, so two pad bytes follow to bring the raw body to 4 + 6
        // + 2 = 12 bytes, a multiple of four; skipping them keeps the read position in step with
        // the 12 bytes writeBody produces.
        buffer.skipPAD8(2);
        return new RawGLrop_MultiTexCoord3sv(GLXRenderOpcode.X_GLrop_MultiTexCoord3sv, length, p0, p1);
    }

    @Override
    public void writeBody(RawGLrop_MultiTexCoord3sv request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.target);
        buffer.putLISTofINT16(request.v);
        // These are the same two bytes that readBody skips.
        buffer.putPAD8(2);
    }

    @Override
    public RawGLrop_MultiTexCoord3sv decode(
            int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        int p0;
        p0 = buffer.decodeCARD32asInt();
        short[] p1;
        // The compressed form carries only the target and the three values; no pad bytes are
        // decoded here or encoded below.
        p1 = buffer.decodeLISTofINT16(3);
        return new RawGLrop_MultiTexCoord3sv(GLXRenderOpcode.X_GLrop_MultiTexCoord3sv, length, p0, p1);
    }

    @Override
    public void encode(RawGLrop_MultiTexCoord3sv request, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeLISTofINT16(request.v);
    }

}
