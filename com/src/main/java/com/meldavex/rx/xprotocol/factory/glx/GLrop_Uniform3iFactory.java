/*
 * Converts the Uniform3i GLX render command between its raw object and two byte forms: the plain
 * XByteBuffer of readBody and writeBody, and the compressor's XDecodeBuffer and XEncodeBuffer of
 * decode and encode. The body is fixed at a location handled as CARD32asInt plus three INT32
 * values. The length argument is therefore not checked against the body and is only stored in the
 * built object. Readers must keep the field order their writers use: location, v0, v1, v2.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform3i;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory (RawGLrop_Uniform3i.class)
public final class GLrop_Uniform3iFactory implements IRenderCmdFactory<RawGLrop_Uniform3i>
{
    // With no fields to hold, the one shared instance can serve any number of calls.
    public static final GLrop_Uniform3iFactory instance = new GLrop_Uniform3iFactory();

    @Override
    public RawGLrop_Uniform3i readBody(int length, XByteBuffer xbuf)
    {
        int location = xbuf.getCARD32asInt();
        int v0 = xbuf.getINT32();
        int v1 = xbuf.getINT32();
        int v2 = xbuf.getINT32();
        return new RawGLrop_Uniform3i(GLXRenderOpcode.X_GLrop_Uniform3iARB, length, location, v0, v1, v2);
    }

    @Override
    public void writeBody(RawGLrop_Uniform3i cmd, XByteBuffer xbuf)
    {
        xbuf.putCARD32asInt(cmd.location);
        xbuf.putINT32(cmd.v0);
        xbuf.putINT32(cmd.v1);
        xbuf.putINT32(cmd.v2);
    }

    @Override
    public RawGLrop_Uniform3i decode(int length, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XDecodeBuffer decodebuf)
    {
        int location = decodebuf.decodeCARD32asInt();
        int v0 = decodebuf.decodeINT32();
        int v1 = decodebuf.decodeINT32();
        int v2 = decodebuf.decodeINT32();
        return new RawGLrop_Uniform3i(GLXRenderOpcode.X_GLrop_Uniform3iARB, length, location, v0, v1, v2);
    }

    @Override
    public void encode(RawGLrop_Uniform3i cmd, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XEncodeBuffer encodebuf)
    {
        encodebuf.encodeCARD32asInt(cmd.location);
        encodebuf.encodeINT32(cmd.v0);
        encodebuf.encodeINT32(cmd.v1);
        encodebuf.encodeINT32(cmd.v2);
    }
}
