package com.meldavex.rx.compressor.jdxpc.range;

public abstract class RangeCoder64 {

    /* Use the normal Java "long" type, which has 64 bits. */
    protected static final long TOP = 1L << 48;
    /**
     * Range is widened byte by byte whenever it falls below this.
     */
    protected static final long BOTTOM = 1L << 40;
    protected static final long MAX_RANGE = 1L << 40;
    protected long low = 0;
    /**
     * Starts as the full 56-bit window.
     */
    protected long range = (TOP << 8) - 1;
}
