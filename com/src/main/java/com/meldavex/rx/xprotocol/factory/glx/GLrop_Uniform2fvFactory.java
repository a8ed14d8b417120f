/*
 * Reads and writes the body of a Uniform2fv render command in two forms: plain bytes through
 * XByteBuffer, and the compressed stream through the XDecodeBuffer and XEncodeBuffer pair. Each
 * reader takes location, count and then the float list in the same order its writer emits them, so
 * a field added on one side must be added on the other. Both readers size the float array through
 * valueCount before reading, so a count that does not fit the command length throws before any
 * values are read.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform2fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Uniform2fv body: location, count, then two FLOAT32 values per count.
 */
@GLXRenderFactory(RawGLrop_Uniform2fv.class)
public final class GLrop_Uniform2fvFactory implements IRenderCmdFactory<RawGLrop_Uniform2fv> {
    /**
     * One shared instance serves every call; the factory keeps no state.
     */
    public static final GLrop_Uniform2fvFactory instance = new GLrop_Uniform2fvFactory();

    /**
     * Rejects a negative count and one whose values cannot fit in the command length.
     */
    private static int valueCount(int count, int length) {
        // Each value is a four-byte FLOAT32, so length / 4 bounds the number of values: with
        // length 24 up to 6 values pass, so count 3 (6 values) is accepted and count 4 (8 values)
        // throws.
        if (count < 0 || count > length / 4)
            throw new IllegalArgumentException("Uniform2fv count " + count + " does not fit command length " + length);
        return count;
    }

    @Override
    public RawGLrop_Uniform2fv readBody(int length, XByteBuffer buffer) {
        int location = buffer.getINT32();
        int count = buffer.getINT32();
        float[] v = new float[valueCount(count * 2, length)];
        buffer.getLISTofFLOAT32(v);
        return new RawGLrop_Uniform2fv(GLXRenderOpcode.X_GLrop_Uniform2fv, length, location, count, v);
    }

    @Override
    public void writeBody(RawGLrop_Uniform2fv command, XByteBuffer buffer) {
        buffer.putINT32(command.location);
        buffer.putINT32(command.count);
        buffer.putLISTofFLOAT32(command.v);
    }

    @Override
    public RawGLrop_Uniform2fv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int location = buffer.decodeINT32();
        int count = buffer.decodeINT32();
        // The decoder is told the number of values up front, the same count * 2 that readBody
        // uses.
        float[] v = buffer.decodeLISTofFLOAT32(valueCount(count * 2, length));
        return new RawGLrop_Uniform2fv(GLXRenderOpcode.X_GLrop_Uniform2fv, length, location, count, v);
    }

    @Override
    public void encode(RawGLrop_Uniform2fv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(command.location);
        buffer.encodeINT32(command.count);
        buffer.encodeLISTofFLOAT32(command.v);
    }
}
