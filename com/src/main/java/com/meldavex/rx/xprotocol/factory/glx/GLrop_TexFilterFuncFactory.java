/*
 * Converts the body of the SGIS texture filter function render command to and from a
 * RawGLrop_TexFilterFunc. The body is a target, a filter, a signed weight count and that many
 * 32-bit float weights. Conversion works directly on an XByteBuffer or through the compressor's
 * coding buffers. Unlike the fixed-size neighbours, the count travels in the body, so both readers
 * run it through checkCount against the request length before sizing the weights array. The
 * writers emit the stored n followed by the weights array, in the order the readers consume them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexFilterFunc;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexFilterFunc.class)
public final class GLrop_TexFilterFuncFactory implements IRenderCmdFactory<RawGLrop_TexFilterFunc>
{
    /**
     * No mutable state, so this one instance is shared.
     */
    public static final GLrop_TexFilterFuncFactory instance = new GLrop_TexFilterFuncFactory();

    /**
     * Rejects a negative count or one whose 4-byte weights exceed the request length. For example,
     * with length 12, n = 4 throws IllegalArgumentException, while n = 0 yields an empty weights
     * array.
     */
    private static int checkCount(final int n, final int length)
    {
        // Integer division rounds down. With length 14 the limit is 3, so n = 3 passes and n = 4
        // throws.
        if (n < 0 || n > length / 4)
        {
            throw new IllegalArgumentException("Invalid weight count " + n + " for request length " + length);
        }
        return n;
    }

    @Override
    public RawGLrop_TexFilterFunc readBody(final int length, final XByteBuffer buffer)
    {
        final int target = buffer.getCARD32asInt();
        final int filter = buffer.getCARD32asInt();
        // The check runs before allocation, so a negative or oversized count fails before any
        // array is created.
        final int n = checkCount(buffer.getINT32(), length);
        final float[] weights = new float[n];
        buffer.getLISTofFLOAT32(weights);
        // The command keeps n alongside weights. Here n equals weights.length, because the array
        // was sized from it.
        return new RawGLrop_TexFilterFunc( GLXRenderOpcode.X_GLrop_TexFilterFuncSGIS, length, target, filter, n, weights );
    }

    @Override
    public void writeBody(final RawGLrop_TexFilterFunc command, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.filter);
        // The count written is command.n, not weights.length. The two must agree so that a reader
        // takes exactly the weights that follow.
        buffer.putINT32(command.n);
        buffer.putLISTofFLOAT32(command.weights);
    }

    @Override
    public RawGLrop_TexFilterFunc decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
    {
        final int target = buffer.decodeCARD32asInt();
        final int filter = buffer.decodeCARD32asInt();
        final int n = checkCount(buffer.decodeINT32(), length);
        // decodeLISTofFLOAT32 receives the n that checkCount has already accepted, matching the
        // bound applied in readBody.
        final float[] weights = buffer.decodeLISTofFLOAT32(n);
        return new RawGLrop_TexFilterFunc( GLXRenderOpcode.X_GLrop_TexFilterFuncSGIS, length, target, filter, n, weights );
    }

    @Override
    public void encode(final RawGLrop_TexFilterFunc command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.filter);
        buffer.encodeINT32(command.n);
        buffer.encodeLISTofFLOAT32(command.weights);
    }
}
