/*
 * Converts the Uniform2iv GLX render command between its raw object and two byte forms: readBody
 * and writeBody work on a plain XByteBuffer, and decode and encode work on the compressor's
 * XDecodeBuffer and XEncodeBuffer. Each form holds location, then count, then count × 2 INT32
 * values, and each reader takes them in the order its writer emits them. Both readers get the
 * array size from valueCount first, so a count that cannot fit throws before any value is read.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform2iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory (RawGLrop_Uniform2iv.class)
public final class GLrop_Uniform2ivFactory implements IRenderCmdFactory<RawGLrop_Uniform2iv>
{
    public static final GLrop_Uniform2ivFactory instance = new GLrop_Uniform2ivFactory();

    // The product is taken in long so a large count cannot wrap: 1,073,741,824 × 2 =
    // 2,147,483,648, past int range. Negative counts and values needing more bytes than length throw.
    private static int valueCount(int count, int length)
    {
        long n = (long) count * 2;
        // The count < 0 test is needed because a negative count slips past the byte test: count -1
        // gives n = -2 and n * 4 = -8, which is never above a length of 0 or more.
        if (count < 0 || n * 4 > length)
            throw new IllegalArgumentException("Uniform2iv count " + count + " does not fit request length " + length);
        return (int) n;
    }

    @Override
    public RawGLrop_Uniform2iv readBody(int length, XByteBuffer xbuf)
    {
        int location = xbuf.getINT32();
        int count = xbuf.getINT32();
        int[] v = new int[valueCount(count, length)];
        xbuf.getLISTofINT32(v);
        return new RawGLrop_Uniform2iv(GLXRenderOpcode.X_GLrop_Uniform2ivARB, length, location, count, v);
    }

    @Override
    public void writeBody(RawGLrop_Uniform2iv cmd, XByteBuffer xbuf)
    {
        xbuf.putINT32(cmd.location);
        xbuf.putINT32(cmd.count);
        xbuf.putLISTofINT32(cmd.v);
    }

    @Override
    public RawGLrop_Uniform2iv decode(int length, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XDecodeBuffer decodebuf)
    {
        int location = decodebuf.decodeINT32();
        int count = decodebuf.decodeINT32();
        int[] v = decodebuf.decodeLISTofINT32(valueCount(count, length));
        return new RawGLrop_Uniform2iv(GLXRenderOpcode.X_GLrop_Uniform2ivARB, length, location, count, v);
    }

    @Override
    public void encode(RawGLrop_Uniform2iv cmd, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XEncodeBuffer encodebuf)
    {
        encodebuf.encodeINT32(cmd.location);
        encodebuf.encodeINT32(cmd.count);
        // The receiving decode reads count × 2 values, so v must hold exactly that many for the
        // fields after it to stay aligned.
        encodebuf.encodeLISTofINT32(cmd.v);
    }
}
