/*
 * Converts Uniform1iv between the plain and coded forms: a location, a count, then count INT32
 * values, where location and count are both handled as signed INT32. Both read paths check the
 * count with valueCount before sizing or decoding the list. The writers emit command.count and
 * then the array, so the two must agree.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform1iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Uniform1iv body: location, count, then count INT32 values.
 */
@GLXRenderFactory(RawGLrop_Uniform1iv.class)
public final class GLrop_Uniform1ivFactory implements IRenderCmdFactory<RawGLrop_Uniform1iv> {
    /**
     * Stateless; every caller shares this one instance.
     */
    public static final GLrop_Uniform1ivFactory instance = new GLrop_Uniform1ivFactory();

    /**
     * Rejects a negative count and one whose values cannot fit in the command length.
     */
    private static int valueCount(int count, int length) {
        // Each value takes 4 bytes, hence length / 4: with length 12, a count of 3 passes and 4
        // throws.
        if (count < 0 || count > length / 4)
            throw new IllegalArgumentException("Uniform1iv count " + count + " does not fit command length " + length);
        return count;
    }

    @Override
    public RawGLrop_Uniform1iv readBody(int length, XByteBuffer buffer) {
        int location = buffer.getINT32();
        int count = buffer.getINT32();
        // Checked before allocation, so a negative or oversized count throws before the list is
        // read.
        int[] v = new int[valueCount(count, length)];
        buffer.getLISTofINT32(v);
        return new RawGLrop_Uniform1iv(GLXRenderOpcode.X_GLrop_Uniform1iv, length, location, count, v);
    }

    @Override
    public void writeBody(RawGLrop_Uniform1iv command, XByteBuffer buffer) {
        buffer.putINT32(command.location);
        buffer.putINT32(command.count);
        buffer.putLISTofINT32(command.v);
    }

    @Override
    public RawGLrop_Uniform1iv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int location = buffer.decodeINT32();
        int count = buffer.decodeINT32();
        // Same order as encode: location, count, then the values.
        int[] v = buffer.decodeLISTofINT32(valueCount(count, length));
        return new RawGLrop_Uniform1iv(GLXRenderOpcode.X_GLrop_Uniform1iv, length, location, count, v);
    }

    @Override
    public void encode(RawGLrop_Uniform1iv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(command.location);
        buffer.encodeINT32(command.count);
        buffer.encodeLISTofINT32(command.v);
    }
}
