/*
 * Converts the GLX render command for a normal given as three byte components between its request
 * object and the raw wire body (readBody, writeBody) or the compressed stream (decode, encode).
 * The body holds only the three 8-bit values; there is no target field.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Normal3bv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Normal3bv.class)
public final class GLrop_Normal3bvFactory implements IRenderCmdFactory<RawGLrop_Normal3bv>
{

    public static final GLrop_Normal3bvFactory instance = new GLrop_Normal3bvFactory();

    @Override
    public RawGLrop_Normal3bv readBody(int length, XByteBuffer buffer)
    {
        byte[] p0;
        p0 = new byte[3];
        // readBody and writeBody both pass true as the second argument; the compressed-path calls
        // take no such flag.
        buffer.getLISTofINT8(p0, true);
        return new RawGLrop_Normal3bv(GLXRenderOpcode.X_GLrop_Normal3bv, length, p0);
    }

    @Override
    public void writeBody(RawGLrop_Normal3bv request, XByteBuffer buffer)
    {
        buffer.putLISTofINT8(request.v, true);
    }

    @Override
    public RawGLrop_Normal3bv decode(
            int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
    {
        byte[] p0;
        // Three values are decoded into a new array, whatever length says; length is only stored
        // on the request.
        p0 = buffer.decodeLISTofINT8(3);
        return new RawGLrop_Normal3bv(GLXRenderOpcode.X_GLrop_Normal3bv, length, p0);
    }

    @Override
    public void encode(RawGLrop_Normal3bv request, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeLISTofINT8(request.v);
    }

}
