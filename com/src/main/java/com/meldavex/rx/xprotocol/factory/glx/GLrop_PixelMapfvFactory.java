/*
 * Moves a PixelMapfv render command between wire bytes and a RawGLrop_PixelMapfv. The body is a
 * map id, a signed count, then that many 32-bit floats. Both read paths pass the count through
 * valueCount before sizing or decoding the list, so a bad count fails with an exception before the
 * list is touched. Both write paths send mapsize from its own field and the values from the array,
 * each kept separately.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelMapfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PixelMapfv body: map, mapsize, then mapsize FLOAT32 values.
 */
@GLXRenderFactory(RawGLrop_PixelMapfv.class)
public final class GLrop_PixelMapfvFactory implements IRenderCmdFactory<RawGLrop_PixelMapfv> {
    /**
     * Stateless shared instance.
     */
    public static final GLrop_PixelMapfvFactory instance = new GLrop_PixelMapfvFactory();

    /**
     * Rejects a negative count and one whose values cannot fit in the command length.
     */
    private static int valueCount(int count, int length) {
        // Each value takes four bytes, so length 40 allows at most 10 values: 10 passes, 11
        // throws. A count of 0 yields an empty list, and -1 throws.
        if (count < 0 || count > length / 4)
            throw new IllegalArgumentException("PixelMapfv count " + count + " does not fit command length " + length);
        return count;
    }

    @Override
    public RawGLrop_PixelMapfv readBody(int length, XByteBuffer buffer) {
        int map = buffer.getCARD32asInt();
        // Read as signed INT32, so a count above 2^31-1 shows up here as negative and is rejected.
        int mapsize = buffer.getINT32();
        // The count is checked before allocation, so an oversized value cannot request a huge
        // array.
        float[] values = new float[valueCount(mapsize, length)];
        buffer.getLISTofFLOAT32(values);
        return new RawGLrop_PixelMapfv(GLXRenderOpcode.X_GLrop_PixelMapfv, length, map, mapsize, values);
    }

    @Override
    public void writeBody(RawGLrop_PixelMapfv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.map);
        // mapsize is written from the stored field, not from values.length, so the two must agree
        // for a reader to consume the right number of floats.
        buffer.putINT32(command.mapsize);
        buffer.putLISTofFLOAT32(command.values);
    }

    @Override
    public RawGLrop_PixelMapfv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int map = buffer.decodeCARD32asInt();
        int mapsize = buffer.decodeINT32();
        // Validation runs before decoding, so the decoder never receives a negative or oversized
        // count.
        float[] values = buffer.decodeLISTofFLOAT32(valueCount(mapsize, length));
        return new RawGLrop_PixelMapfv(GLXRenderOpcode.X_GLrop_PixelMapfv, length, map, mapsize, values);
    }

    @Override
    public void encode(RawGLrop_PixelMapfv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.map);
        buffer.encodeINT32(command.mapsize);
        buffer.encodeLISTofFLOAT32(command.values);
    }
}
