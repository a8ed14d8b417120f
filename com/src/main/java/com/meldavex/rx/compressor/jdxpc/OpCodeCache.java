package com.meldavex.rx.compressor.jdxpc;

import com.meldavex.rx.xserver.dix.structures.Mask;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Manages compressing and decompressing the opcode cache
 */
public class OpCodeCache {

    /**
     * There is one cache per previous opcode, so each opcode is predicted in the context of the
     * one before it.
     */
    private final ByteCache[] opcodeCache = new ByteCache[256];
    /**
     * Encoder and decoder must both start at 0, or they select different caches for the first
     * opcode.
     */
    private int lastOpcode = 0;

    /**
     * default constructor - creates array of cache [0..255], initializing each with an empty cache
     */
    public OpCodeCache() {
        for (int i = 0; i < opcodeCache.length; i++)
            opcodeCache[i] = new ByteCache();
    }

    /**
     * encode the opcode using the cache selected by the previous opcode
     *
     * @param eBuffer the encode buffer
     * @param opcode  opcode to encode
     */
    public final void encode(final EncodeBuffer eBuffer, final int opcode) {
        // The cache is chosen by the previous opcode before lastOpcode is updated. decode follows
        // the same order.
        eBuffer.encodeWithCharCache((byte) opcode, 8, opcodeCache[lastOpcode]);
        lastOpcode = opcode & Mask.BYTE_MASK;
    }

    /**
     * decode the opcode using the cache selected by the previous opcode
     *
     * @param dBuffer the decode buffer
     * @return the opcode read from the decode buffer
     */
    public final int decode(final DecodeBuffer dBuffer) {
        // byteValue can be negative, so the result is masked before it is used as the next cache
        // index.
        final int result = opcodeCache[lastOpcode].decodeWithCache(dBuffer, 8).byteValue();
        return lastOpcode = result & Mask.BYTE_MASK;
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OpCodeCache that = (OpCodeCache) o;

        return lastOpcode == that.lastOpcode && Arrays.equals(opcodeCache, that.opcodeCache);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(opcodeCache);
        result = 31 * result + lastOpcode;
        return result;
    }
}
