/*
 * Converts Uniform1fv between the plain and coded forms: a location, a count, then count FLOAT32
 * values. Both read paths check the count with valueCount before sizing or decoding the list. The
 * write paths emit command.count and then the stored array, so the count must equal the array
 * length for the output to read back.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform1fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Uniform1fv body: location, count, then count FLOAT32 values.
 */
@GLXRenderFactory(RawGLrop_Uniform1fv.class)
public final class GLrop_Uniform1fvFactory implements IRenderCmdFactory<RawGLrop_Uniform1fv> {
    /**
     * Stateless; one instance serves every command.
     */
    public static final GLrop_Uniform1fvFactory instance = new GLrop_Uniform1fvFactory();

    /**
     * Rejects a negative count and one whose values cannot fit in the command length.
     */
    private static int valueCount(int count, int length) {
        // One 4-byte value per entry, hence length / 4: with length 16, a count up to 4 passes and
        // 5 throws; a count that reads as negative is also rejected.
        if (count < 0 || count > length / 4)
            throw new IllegalArgumentException("Uniform1fv count " + count + " does not fit command length " + length);
        return count;
    }

    @Override
    public RawGLrop_Uniform1fv readBody(int length, XByteBuffer buffer) {
        int location = buffer.getCARD32asInt();
        int count = buffer.getCARD32asInt();
        // Checked before allocation, so a bad count throws before any values are read.
        float[] v = new float[valueCount(count, length)];
        buffer.getLISTofFLOAT32(v);
        return new RawGLrop_Uniform1fv(GLXRenderOpcode.X_GLrop_Uniform1fv, length, location, count, v);
    }

    @Override
    public void writeBody(RawGLrop_Uniform1fv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.location);
        // Emits the stored count, which readers use to size the list.
        buffer.putCARD32asInt(command.count);
        buffer.putLISTofFLOAT32(command.v);
    }

    @Override
    public RawGLrop_Uniform1fv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int location = buffer.decodeCARD32asInt();
        int count = buffer.decodeCARD32asInt();
        // Reads the same fields, in the same order, that encode writes.
        float[] v = buffer.decodeLISTofFLOAT32(valueCount(count, length));
        return new RawGLrop_Uniform1fv(GLXRenderOpcode.X_GLrop_Uniform1fv, length, location, count, v);
    }

    @Override
    public void encode(RawGLrop_Uniform1fv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.location);
        buffer.encodeCARD32asInt(command.count);
        buffer.encodeLISTofFLOAT32(command.v);
    }
}
