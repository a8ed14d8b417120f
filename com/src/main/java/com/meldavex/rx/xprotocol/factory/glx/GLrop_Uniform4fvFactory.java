/*
 * Converts the Uniform4fv GLX render command between its raw object and two byte forms: readBody
 * and writeBody use a plain XByteBuffer, and decode and encode use the compressor's XDecodeBuffer
 * and XEncodeBuffer. Each form carries location, then count, then count × 4 FLOAT32 values, read
 * in the order they were written. Both readers ask valueCount for the array size first, so a bad
 * count is refused before the float array exists or any value is decoded.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform4fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory (RawGLrop_Uniform4fv.class)
public final class GLrop_Uniform4fvFactory implements IRenderCmdFactory<RawGLrop_Uniform4fv>
{
    public static final GLrop_Uniform4fvFactory instance = new GLrop_Uniform4fvFactory();

    // The long product cannot wrap: 536,870,912 × 4 = 2,147,483,648, one past Integer.MAX_VALUE.
    // Counts below zero or values needing more bytes than length are refused.
    private static int valueCount(int count, int length)
    {
        long n = (long) count * 4;
        // Negative counts need their own test: count -1 gives n = -4 and n * 4 = -16, which is not
        // above a length of 0 or more, so the byte test alone would let it through.
        if (count < 0 || n * 4 > length)
            throw new IllegalArgumentException("Uniform4fv count " + count + " does not fit request length " + length);
        // n is known to lie between 0 and length / 4, so the cast keeps its value.
        return (int) n;
    }

    @Override
    public RawGLrop_Uniform4fv readBody(int length, XByteBuffer xbuf)
    {
        int location = xbuf.getINT32();
        int count = xbuf.getINT32();
        // For length 32, count 2 gives n = 8 floats in 32 bytes and passes; count 3 needs 48 bytes
        // and throws before the array is made.
        float[] v = new float[valueCount(count, length)];
        xbuf.getLISTofFLOAT32(v);
        return new RawGLrop_Uniform4fv(GLXRenderOpcode.X_GLrop_Uniform4fvARB, length, location, count, v);
    }

    @Override
    public void writeBody(RawGLrop_Uniform4fv cmd, XByteBuffer xbuf)
    {
        xbuf.putINT32(cmd.location);
        xbuf.putINT32(cmd.count);
        xbuf.putLISTofFLOAT32(cmd.v);
    }

    @Override
    public RawGLrop_Uniform4fv decode(int length, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XDecodeBuffer decodebuf)
    {
        int location = decodebuf.decodeINT32();
        int count = decodebuf.decodeINT32();
        float[] v = decodebuf.decodeLISTofFLOAT32(valueCount(count, length));
        return new RawGLrop_Uniform4fv(GLXRenderOpcode.X_GLrop_Uniform4fvARB, length, location, count, v);
    }

    @Override
    public void encode(RawGLrop_Uniform4fv cmd, SequenceNumberQueueEntry seqNumCache,
            RequestCache reqCache, XEncodeBuffer encodebuf)
    {
        encodebuf.encodeINT32(cmd.location);
        encodebuf.encodeINT32(cmd.count);
        encodebuf.encodeLISTofFLOAT32(cmd.v);
    }
}
