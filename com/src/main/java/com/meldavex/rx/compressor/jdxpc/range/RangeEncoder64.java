package com.meldavex.rx.compressor.jdxpc.range;

import java.io.IOException;
import java.io.OutputStream;

public final class RangeEncoder64 extends RangeCoder64 {

    private boolean isFlushed;
    private OutputStream out;

    public RangeEncoder64(OutputStream out) {
        isFlushed = false;
        this.out = out;
    }

    public void encodeRange(int rangeBegin, int rangeEnd, int totalRange) throws IOException {
        // Divides first, then scales. The decoder must repeat the same steps in the same order to
        // stay in step.
        range = range / totalRange;
        low += (rangeBegin * range);
        range *= (rangeEnd - rangeBegin);

        // While the most significant bytes of low and high are equal...
        while (((low ^ (low + range)) & 0xFFFFFFFFFFFFFFL) < TOP || range < BOTTOM) {
            // ... or the range is too small even after rescaling/expanding...
            if (range < BOTTOM && ((low ^ (low + range)) & 0xFFFFFFFFFFFFFFL) >= TOP) {
                range = -low & 0xFFFFFFFFFFL; // Set range such that it ends at a 40-bit boundary
            }
            // Emits bits 48 to 55, the top byte of the 56-bit window, before shifting it out.
            out.write((byte) ((low >> 48) & 0xffL));

            range <<= 8;
            low <<= 8;
        }
    }

    /**
     * Writes all seven bytes of low, the width the decoder reads at start, then closes the
     * underlying stream. Later calls do nothing.
     */
    public void flush() throws IOException {
        if (!isFlushed) {
            for (int i = 0; i < 7; i++) {
                out.write((int) (low >> 48) & 0xff);
                low = low << 8;
            }
            out.close();
            isFlushed = true;
        }
    }
}
