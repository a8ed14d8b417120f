/*
 * Converts the Uniform3f GLX render command between its raw object and two byte forms: the plain
 * XByteBuffer used by readBody and writeBody, and the compressor buffers used by decode and
 * encode. The body always has the same shape, a location handled as CARD32asInt followed by three
 * FLOAT32 values. No count or length check is made, and the passed length is only stored in the
 * built object along with the opcode X_GLrop_Uniform3fARB. Each reader must take the fields in the
 * order its writer puts them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform3f;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory (RawGLrop_Uniform3f.class)
public final class GLrop_Uniform3fFactory implements IRenderCmdFactory<RawGLrop_Uniform3f>
{
    // The factory has no fields, so this single shared instance holds no state between calls.
    public static final GLrop_Uniform3fFactory instance = new GLrop_Uniform3fFactory();

    @Override
    public RawGLrop_Uniform3f readBody(int length, XByteBuffer xbuf)
    {
        int location = xbuf.getCARD32asInt();
        float v0 = xbuf.getFLOAT32();
        float v1 = xbuf.getFLOAT32();
        float v2 = xbuf.getFLOAT32();
        return new RawGLrop_Uniform3f(GLXRenderOpcode.X_GLrop_Uniform3fARB, length, location, v0, v1, v2);
    }

    @Override
    public void writeBody(RawGLrop_Uniform3f cmd, XByteBuffer xbuf)
    {
        xbuf.putCARD32asInt(cmd.location);
        xbuf.putFLOAT32(cmd.v0);
        xbuf.putFLOAT32(cmd.v1);
        xbuf.putFLOAT32(cmd.v2);
    }

    @Override
    public RawGLrop_Uniform3f decode(int length, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XDecodeBuffer decodebuf)
    {
        int location = decodebuf.decodeCARD32asInt();
        float v0 = decodebuf.decodeFLOAT32();
        float v1 = decodebuf.decodeFLOAT32();
        float v2 = decodebuf.decodeFLOAT32();
        return new RawGLrop_Uniform3f(GLXRenderOpcode.X_GLrop_Uniform3fARB, length, location, v0, v1, v2);
    }

    @Override
    public void encode(RawGLrop_Uniform3f cmd, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XEncodeBuffer encodebuf)
    {
        encodebuf.encodeCARD32asInt(cmd.location);
        encodebuf.encodeFLOAT32(cmd.v0);
        encodebuf.encodeFLOAT32(cmd.v1);
        encodebuf.encodeFLOAT32(cmd.v2);
    }
}
