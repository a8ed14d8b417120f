/*
 * Carries a PixelMapuiv render command, a map id, a signed count and that many 32-bit values,
 * between wire form and a RawGLrop_PixelMapuiv. Each read path checks the count with valueCount
 * before it allocates or decodes anything. Each write path emits map, mapsize and the value list
 * in the same order the readers use. The count and the array are stored separately in the command.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelMapuiv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PixelMapuiv body: map, mapsize, then mapsize 32-bit values.
 */
@GLXRenderFactory(RawGLrop_PixelMapuiv.class)
public final class GLrop_PixelMapuivFactory implements IRenderCmdFactory<RawGLrop_PixelMapuiv> {
    /**
     * Shared instance with no mutable fields.
     */
    public static final GLrop_PixelMapuivFactory instance = new GLrop_PixelMapuivFactory();

    /**
     * Rejects a negative count and one whose values cannot fit in the command length.
     */
    private static int valueCount(int count, int length) {
        // With four bytes per value, length 64 permits up to 16 values, while 17 or any negative
        // count throws IllegalArgumentException.
        if (count < 0 || count > length / 4)
            throw new IllegalArgumentException("PixelMapuiv count " + count + " does not fit command length " + length);
        return count;
    }

    @Override
    public RawGLrop_PixelMapuiv readBody(int length, XByteBuffer buffer) {
        int map = buffer.getCARD32asInt();
        // A signed read, so counts above the signed range become negative and fail the check.
        int mapsize = buffer.getINT32();
        // The array's size sets how many values the next call fills.
        int[] values = new int[valueCount(mapsize, length)];
        buffer.getLISTofINT32(values);
        return new RawGLrop_PixelMapuiv(GLXRenderOpcode.X_GLrop_PixelMapuiv, length, map, mapsize, values);
    }

    @Override
    public void writeBody(RawGLrop_PixelMapuiv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.map);
        buffer.putINT32(command.mapsize);
        // mapsize and values.length are written independently, so a mismatch would desynchronise
        // the reader.
        buffer.putLISTofINT32(command.values);
    }

    @Override
    public RawGLrop_PixelMapuiv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int map = buffer.decodeCARD32asInt();
        int mapsize = buffer.decodeINT32();
        // The count is checked first, then handed to the decoder as the number of values to read.
        int[] values = buffer.decodeLISTofINT32(valueCount(mapsize, length));
        return new RawGLrop_PixelMapuiv(GLXRenderOpcode.X_GLrop_PixelMapuiv, length, map, mapsize, values);
    }

    @Override
    public void encode(RawGLrop_PixelMapuiv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.map);
        buffer.encodeINT32(command.mapsize);
        buffer.encodeLISTofINT32(command.values);
    }
}
