/*
 * Converts the PixelMapusv render command between wire bytes and a RawGLrop_PixelMapusv. The body
 * is a map id and a signed count followed by that many 16-bit values, held as Java shorts. The raw
 * path reads and writes the list with padding enabled, while the compressed path decodes the
 * checked count and encodes the array without a padding flag. valueCount guards both read paths
 * before any allocation.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelMapusv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PixelMapusv body: map, mapsize, then mapsize CARD16 values padded to 4 bytes.
 */
@GLXRenderFactory(RawGLrop_PixelMapusv.class)
public final class GLrop_PixelMapusvFactory implements IRenderCmdFactory<RawGLrop_PixelMapusv> {
    /**
     * Stateless shared instance.
     */
    public static final GLrop_PixelMapusvFactory instance = new GLrop_PixelMapusvFactory();

    /**
     * Rejects a negative count and one whose values cannot fit in the command length.
     */
    private static int valueCount(int count, int length) {
        // Values are two bytes each, so the bound is length / 2. With length 40, a count of 20
        // passes and 21 throws, as does any negative count.
        if (count < 0 || count > length / 2)
            throw new IllegalArgumentException("PixelMapusv count " + count + " does not fit command length " + length);
        return count;
    }

    @Override
    public RawGLrop_PixelMapusv readBody(int length, XByteBuffer buffer) {
        int map = buffer.getCARD32asInt();
        // Read signed, so any count at or above 2^31 becomes negative here and fails the check.
        int mapsize = buffer.getINT32();
        short[] values = new short[valueCount(mapsize, length)];
        // The true flag is matched in writeBody, so both raw sides agree on trailing padding.
        buffer.getLISTofCARD16asShort(values, true);
        return new RawGLrop_PixelMapusv(GLXRenderOpcode.X_GLrop_PixelMapusv, length, map, mapsize, values);
    }

    @Override
    public void writeBody(RawGLrop_PixelMapusv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.map);
        buffer.putINT32(command.mapsize);
        // Writes values.length shorts, and mapsize separately, so the two must agree.
        buffer.putLISTofCARD16asShort(command.values, true);
    }

    @Override
    public RawGLrop_PixelMapusv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int map = buffer.decodeCARD32asInt();
        int mapsize = buffer.decodeINT32();
        // The compressed path carries no padding flag, only the checked count of values.
        short[] values = buffer.decodeLISTofCARD16asShort(valueCount(mapsize, length));
        return new RawGLrop_PixelMapusv(GLXRenderOpcode.X_GLrop_PixelMapusv, length, map, mapsize, values);
    }

    @Override
    public void encode(RawGLrop_PixelMapusv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.map);
        buffer.encodeINT32(command.mapsize);
        buffer.encodeLISTofCARD16asShort(command.values);
    }
}
