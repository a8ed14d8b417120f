/*
 * Converts the Uniform3iv GLX render command between its raw object and two byte forms: readBody
 * and writeBody on a plain XByteBuffer, and decode and encode on the compressor's XDecodeBuffer
 * and XEncodeBuffer. The fields are location, then count, then count × 3 INT32 values, and each
 * reader follows its writer's order. Both readers size the values through valueCount before
 * reading them, so a count too large for length throws before any value is consumed.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform3iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory (RawGLrop_Uniform3iv.class)
public final class GLrop_Uniform3ivFactory implements IRenderCmdFactory<RawGLrop_Uniform3iv>
{
    public static final GLrop_Uniform3ivFactory instance = new GLrop_Uniform3ivFactory();

    // Multiplying in long stops overflow, since 715,827,883 × 3 = 2,147,483,649 would wrap
    // negative as an int. A negative count or values needing more bytes than length throw
    // IllegalArgumentException.
    private static int valueCount(int count, int length)
    {
        long n = (long) count * 3;
        // The separate count < 0 test matters because count -3 gives n = -9 and n * 4 = -36, which
        // is not above a length of 0 or more and so passes the byte test alone.
        if (count < 0 || n * 4 > length)
            throw new IllegalArgumentException("Uniform3iv count " + count + " does not fit request length " + length);
        // n now lies between 0 and length / 4, so the cast keeps its value. For length 24, count 2
        // gives 6 values in 24 bytes and passes.
        return (int) n;
    }

    @Override
    public RawGLrop_Uniform3iv readBody(int length, XByteBuffer xbuf)
    {
        int location = xbuf.getINT32();
        int count = xbuf.getINT32();
        int[] v = new int[valueCount(count, length)];
        xbuf.getLISTofINT32(v);
        return new RawGLrop_Uniform3iv(GLXRenderOpcode.X_GLrop_Uniform3ivARB, length, location, count, v);
    }

    @Override
    public void writeBody(RawGLrop_Uniform3iv cmd, XByteBuffer xbuf)
    {
        xbuf.putINT32(cmd.location);
        xbuf.putINT32(cmd.count);
        xbuf.putLISTofINT32(cmd.v);
    }

    @Override
    public RawGLrop_Uniform3iv decode(int length, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XDecodeBuffer decodebuf)
    {
        int location = decodebuf.decodeINT32();
        int count = decodebuf.decodeINT32();
        int[] v = decodebuf.decodeLISTofINT32(valueCount(count, length));
        return new RawGLrop_Uniform3iv(GLXRenderOpcode.X_GLrop_Uniform3ivARB, length, location, count, v);
    }

    @Override
    public void encode(RawGLrop_Uniform3iv cmd, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XEncodeBuffer encodebuf)
    {
        encodebuf.encodeINT32(cmd.location);
        encodebuf.encodeINT32(cmd.count);
        // The receiving decode takes count × 3 values, so v must hold exactly that many for what
        // follows to stay aligned.
        encodebuf.encodeLISTofINT32(cmd.v);
    }
}
