/*
 * Converts PrioritizeTextures between the plain and coded forms: a signed count n, then n texture
 * names, then n priorities. Both read paths check n against the command length with valueCount
 * before sizing any array, so an oversized count ends in IllegalArgumentException rather than a
 * huge allocation. The write paths emit command.n and then both arrays whole, so n must equal both
 * array lengths for the output to read back correctly.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PrioritizeTextures;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PrioritizeTextures body: n, then n texture names, then n FLOAT32 priorities.
 */
@GLXRenderFactory(RawGLrop_PrioritizeTextures.class)
public final class GLrop_PrioritizeTexturesFactory implements IRenderCmdFactory<RawGLrop_PrioritizeTextures> {
    /**
     * Stateless; every caller shares this instance.
     */
    public static final GLrop_PrioritizeTexturesFactory instance = new GLrop_PrioritizeTexturesFactory();

    /**
     * Rejects a negative count and one whose values cannot fit in the command length.
     */
    private static int valueCount(int count, int length) {
        // Each entry has two 4-byte values, hence length / 8: with length 40 or 44, n up to 5
        // passes and n = 6 throws.
        if (count < 0 || count > length / 8)
            throw new IllegalArgumentException("PrioritizeTextures count " + count + " does not fit command length " + length);
        return count;
    }

    @Override
    public RawGLrop_PrioritizeTextures readBody(int length, XByteBuffer buffer) {
        int n = buffer.getINT32();
        // The check runs before allocation, so a bad n throws before any list bytes are consumed.
        int[] textures = new int[valueCount(n, length)];
        buffer.getLISTofINT32(textures);
        // The same n and length give the same result, so priorities always has the same size as
        // textures.
        float[] priorities = new float[valueCount(n, length)];
        buffer.getLISTofFLOAT32(priorities);
        return new RawGLrop_PrioritizeTextures(GLXRenderOpcode.X_GLrop_PrioritizeTextures, length, n, textures, priorities);
    }

    @Override
    public void writeBody(RawGLrop_PrioritizeTextures command, XByteBuffer buffer) {
        // Writes the stored n rather than an array length, and the reader uses that n to size both
        // lists.
        buffer.putINT32(command.n);
        buffer.putLISTofINT32(command.textures);
        buffer.putLISTofFLOAT32(command.priorities);
    }

    @Override
    public RawGLrop_PrioritizeTextures decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int n = buffer.decodeINT32();
        // Uses the same order as encode: all names first, then all priorities.
        int[] textures = buffer.decodeLISTofINT32(valueCount(n, length));
        float[] priorities = buffer.decodeLISTofFLOAT32(valueCount(n, length));
        return new RawGLrop_PrioritizeTextures(GLXRenderOpcode.X_GLrop_PrioritizeTextures, length, n, textures, priorities);
    }

    @Override
    public void encode(RawGLrop_PrioritizeTextures command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(command.n);
        buffer.encodeLISTofINT32(command.textures);
        buffer.encodeLISTofFLOAT32(command.priorities);
    }
}
