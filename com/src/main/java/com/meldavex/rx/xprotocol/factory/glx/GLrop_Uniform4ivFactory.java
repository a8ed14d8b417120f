/*
 * Converts the Uniform4iv GLX render command between its raw object and two byte forms: readBody
 * and writeBody on a plain XByteBuffer, and decode and encode on the compressor's XDecodeBuffer
 * and XEncodeBuffer. The fields run location, then count, then count × 4 INT32 values, and each
 * reader follows its writer's order. Both readers size the values through valueCount before
 * reading, so a count that does not fit length throws first.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform4iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory (RawGLrop_Uniform4iv.class)
public final class GLrop_Uniform4ivFactory implements IRenderCmdFactory<RawGLrop_Uniform4iv>
{
    public static final GLrop_Uniform4ivFactory instance = new GLrop_Uniform4ivFactory();

    // This is computed in long so that 536,870,912 × 4 = 2,147,483,648 does not wrap to a negative
    // int. Negative counts and values needing more bytes than length throw.
    private static int valueCount(int count, int length)
    {
        long n = (long) count * 4;
        // count < 0 is checked by itself because count -1 gives n * 4 = -16, which is not above a
        // length of 0 or more and would pass the byte test.
        if (count < 0 || n * 4 > length)
            throw new IllegalArgumentException("Uniform4iv count " + count + " does not fit request length " + length);
        // For length 16, count 1 gives 4 values in 16 bytes and passes; count 0 also passes and
        // yields an empty array.
        return (int) n;
    }

    @Override
    public RawGLrop_Uniform4iv readBody(int length, XByteBuffer xbuf)
    {
        int location = xbuf.getINT32();
        int count = xbuf.getINT32();
        int[] v = new int[valueCount(count, length)];
        xbuf.getLISTofINT32(v);
        return new RawGLrop_Uniform4iv(GLXRenderOpcode.X_GLrop_Uniform4ivARB, length, location, count, v);
    }

    @Override
    public void writeBody(RawGLrop_Uniform4iv cmd, XByteBuffer xbuf)
    {
        xbuf.putINT32(cmd.location);
        xbuf.putINT32(cmd.count);
        xbuf.putLISTofINT32(cmd.v);
    }

    @Override
    public RawGLrop_Uniform4iv decode(int length, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XDecodeBuffer decodebuf)
    {
        int location = decodebuf.decodeINT32();
        int count = decodebuf.decodeINT32();
        int[] v = decodebuf.decodeLISTofINT32(valueCount(count, length));
        return new RawGLrop_Uniform4iv(GLXRenderOpcode.X_GLrop_Uniform4ivARB, length, location, count, v);
    }

    @Override
    public void encode(RawGLrop_Uniform4iv cmd, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XEncodeBuffer encodebuf)
    {
        encodebuf.encodeINT32(cmd.location);
        encodebuf.encodeINT32(cmd.count);
        encodebuf.encodeLISTofINT32(cmd.v);
    }
}
