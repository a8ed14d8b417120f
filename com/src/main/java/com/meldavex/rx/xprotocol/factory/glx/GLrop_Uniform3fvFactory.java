/*
 * Converts the Uniform3fv GLX render command between its raw object and two byte forms: readBody
 * and writeBody use a plain XByteBuffer, and decode and encode use the compressor's XDecodeBuffer
 * and XEncodeBuffer. Every form holds location, then count, then count × 3 FLOAT32 values, in that
 * order on both sides. The two readers get the array size from valueCount, so the float array is
 * only allocated or decoded once count has been checked against length.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform3fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory (RawGLrop_Uniform3fv.class)
public final class GLrop_Uniform3fvFactory implements IRenderCmdFactory<RawGLrop_Uniform3fv>
{
    public static final GLrop_Uniform3fvFactory instance = new GLrop_Uniform3fvFactory();

    // Long arithmetic keeps the product from wrapping: 715,827,883 × 3 = 2,147,483,649, just past
    // int range. Negative counts and values needing more bytes than length are rejected.
    private static int valueCount(int count, int length)
    {
        long n = (long) count * 3;
        // Count must be tested on its own: count -2 gives n * 4 = -24, which is not above a length
        // of 0 or more, so the byte test alone would accept it.
        if (count < 0 || n * 4 > length)
            throw new IllegalArgumentException("Uniform3fv count " + count + " does not fit request length " + length);
        // This cannot truncate, because n lies between 0 and length / 4 here.
        return (int) n;
    }

    @Override
    public RawGLrop_Uniform3fv readBody(int length, XByteBuffer xbuf)
    {
        int location = xbuf.getINT32();
        int count = xbuf.getINT32();
        // For length 36, count 3 gives 9 floats in 36 bytes and passes; count 4 would need 48
        // bytes and throws before the array is made.
        float[] v = new float[valueCount(count, length)];
        xbuf.getLISTofFLOAT32(v);
        return new RawGLrop_Uniform3fv(GLXRenderOpcode.X_GLrop_Uniform3fvARB, length, location, count, v);
    }

    @Override
    public void writeBody(RawGLrop_Uniform3fv cmd, XByteBuffer xbuf)
    {
        xbuf.putINT32(cmd.location);
        xbuf.putINT32(cmd.count);
        xbuf.putLISTofFLOAT32(cmd.v);
    }

    @Override
    public RawGLrop_Uniform3fv decode(int length, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XDecodeBuffer decodebuf)
    {
        int location = decodebuf.decodeINT32();
        int count = decodebuf.decodeINT32();
        float[] v = decodebuf.decodeLISTofFLOAT32(valueCount(count, length));
        return new RawGLrop_Uniform3fv(GLXRenderOpcode.X_GLrop_Uniform3fvARB, length, location, count, v);
    }

    @Override
    public void encode(RawGLrop_Uniform3fv cmd, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XEncodeBuffer encodebuf)
    {
        encodebuf.encodeINT32(cmd.location);
        encodebuf.encodeINT32(cmd.count);
        encodebuf.encodeLISTofFLOAT32(cmd.v);
    }
}
