/*
 * Converts the Uniform4f GLX render command between its raw object and two byte forms: a plain
 * XByteBuffer for readBody and writeBody, and the compressor's XDecodeBuffer and XEncodeBuffer for
 * decode and encode. Its body always has the same five fields: a location handled as CARD32asInt,
 * then four FLOAT32 values v0 to v3. Because nothing varies in size, the length argument is not
 * compared with the body. It only travels into the built object together with the opcode
 * X_GLrop_Uniform4fARB. Each reader must keep the field order its writer uses.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform4f;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory (RawGLrop_Uniform4f.class)
public final class GLrop_Uniform4fFactory implements IRenderCmdFactory<RawGLrop_Uniform4f>
{
    // The class keeps no fields, so one shared instance can serve every caller.
    public static final GLrop_Uniform4fFactory instance = new GLrop_Uniform4fFactory();

    @Override
    public RawGLrop_Uniform4f readBody(int length, XByteBuffer xbuf)
    {
        int location = xbuf.getCARD32asInt();
        float v0 = xbuf.getFLOAT32();
        float v1 = xbuf.getFLOAT32();
        float v2 = xbuf.getFLOAT32();
        float v3 = xbuf.getFLOAT32();
        return new RawGLrop_Uniform4f(GLXRenderOpcode.X_GLrop_Uniform4fARB, length, location, v0, v1, v2, v3);
    }

    @Override
    public void writeBody(RawGLrop_Uniform4f cmd, XByteBuffer xbuf)
    {
        xbuf.putCARD32asInt(cmd.location);
        xbuf.putFLOAT32(cmd.v0);
        xbuf.putFLOAT32(cmd.v1);
        xbuf.putFLOAT32(cmd.v2);
        xbuf.putFLOAT32(cmd.v3);
    }

    @Override
    public RawGLrop_Uniform4f decode(int length, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XDecodeBuffer decodebuf)
    {
        int location = decodebuf.decodeCARD32asInt();
        float v0 = decodebuf.decodeFLOAT32();
        float v1 = decodebuf.decodeFLOAT32();
        float v2 = decodebuf.decodeFLOAT32();
        float v3 = decodebuf.decodeFLOAT32();
        return new RawGLrop_Uniform4f(GLXRenderOpcode.X_GLrop_Uniform4fARB, length, location, v0, v1, v2, v3);
    }

    @Override
    public void encode(RawGLrop_Uniform4f cmd, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XEncodeBuffer encodebuf)
    {
        encodebuf.encodeCARD32asInt(cmd.location);
        encodebuf.encodeFLOAT32(cmd.v0);
        encodebuf.encodeFLOAT32(cmd.v1);
        encodebuf.encodeFLOAT32(cmd.v2);
        encodebuf.encodeFLOAT32(cmd.v3);
    }
}
