/*
 * Converts the Uniform4i GLX render command between its raw object and two byte forms: a plain
 * XByteBuffer for readBody and writeBody, and the compressor's XDecodeBuffer and XEncodeBuffer for
 * decode and encode. The body is always five fields: a location handled as CARD32asInt, then four
 * INT32 values v0 to v3. Since the size never varies, length is not compared with the body. It is
 * only stored in the built object next to the opcode X_GLrop_Uniform4iARB. Every reader must
 * follow its writer's field order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform4i;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory (RawGLrop_Uniform4i.class)
public final class GLrop_Uniform4iFactory implements IRenderCmdFactory<RawGLrop_Uniform4i>
{
    // Holding no fields, this single instance can be shared by every caller.
    public static final GLrop_Uniform4iFactory instance = new GLrop_Uniform4iFactory();

    @Override
    public RawGLrop_Uniform4i readBody(int length, XByteBuffer xbuf)
    {
        int location = xbuf.getCARD32asInt();
        int v0 = xbuf.getINT32();
        int v1 = xbuf.getINT32();
        int v2 = xbuf.getINT32();
        int v3 = xbuf.getINT32();
        return new RawGLrop_Uniform4i(GLXRenderOpcode.X_GLrop_Uniform4iARB, length, location, v0, v1, v2, v3);
    }

    @Override
    public void writeBody(RawGLrop_Uniform4i cmd, XByteBuffer xbuf)
    {
        xbuf.putCARD32asInt(cmd.location);
        xbuf.putINT32(cmd.v0);
        xbuf.putINT32(cmd.v1);
        xbuf.putINT32(cmd.v2);
        xbuf.putINT32(cmd.v3);
    }

    @Override
    public RawGLrop_Uniform4i decode(int length, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XDecodeBuffer decodebuf)
    {
        int location = decodebuf.decodeCARD32asInt();
        int v0 = decodebuf.decodeINT32();
        int v1 = decodebuf.decodeINT32();
        int v2 = decodebuf.decodeINT32();
        int v3 = decodebuf.decodeINT32();
        return new RawGLrop_Uniform4i(GLXRenderOpcode.X_GLrop_Uniform4iARB, length, location, v0, v1, v2, v3);
    }

    @Override
    public void encode(RawGLrop_Uniform4i cmd, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XEncodeBuffer encodebuf)
    {
        encodebuf.encodeCARD32asInt(cmd.location);
        encodebuf.encodeINT32(cmd.v0);
        encodebuf.encodeINT32(cmd.v1);
        encodebuf.encodeINT32(cmd.v2);
        encodebuf.encodeINT32(cmd.v3);
    }
}
