package com.meldavex.rx.compressor.jdxpc.range;

import java.io.IOException;
import java.io.InputStream;

public final class RangeDecoder64 extends RangeCoder64 {

    private long code = 0;
    private InputStream inputStream;

    public RangeDecoder64(InputStream inputStream) throws IOException {
        this.inputStream = inputStream;
        // Seven bytes fill the 56-bit window, matching the seven bytes the encoder's flush writes.
        for (int i = 0; i < 7; i++) {
            code = (code << 8) | (inputStream.read() & 0xff);
        }
    }

    /**
     * Divides range by the total and keeps it. removeRange relies on this, so call it first with
     * the same total.
     */
    public int getCurrentCount(int denominator) {
        range = range / denominator;
        return (int) ((code - low) / range);
    }

    /**
     * The low parameter shadows the field; this.low is the coder state.
     */
    public void removeRange(int low, int high, int denominator) throws IOException {
        this.low += (low * range);
        range *= (high - low);

        // While the most significant bytes of low and high are equal...
        while (((this.low ^ (this.low + range)) & 0xFFFFFFFFFFFFFFL) < TOP || range < BOTTOM) {
            // ... or the range is too small even after rescaling/expanding...
            if (range < BOTTOM && ((this.low ^ (this.low + range)) & 0xFFFFFFFFFFFFFFL) >= TOP) {
                range = -this.low & 0xFFFFFFFFFFL; // Set range such that it ends at a 40-bit boundary
            }
            // One byte is shifted in for each byte the encoder wrote, keeping code aligned with
            // low.
            code = (code << 8) | (inputStream.read() & 0xff);
            range <<= 8;
            this.low <<= 8;
        }
    }
}
