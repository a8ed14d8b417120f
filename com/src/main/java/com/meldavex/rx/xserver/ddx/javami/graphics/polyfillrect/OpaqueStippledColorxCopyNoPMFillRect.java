package com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect;

import com.meldavex.rx.xserver.ddx.javami.surface.BitSurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Update surface overwriting dest with background where the stipple has zero bits and
 * with foreground in non-zero positions.
 */
public class OpaqueStippledColorxCopyNoPMFillRect extends BasePatternFill {
    /**
     * Minimum width of a colorized row; wider rows mean fewer copy chunks per fill.
     */
    private static final int REPLICATE = 64;

    // The destination pixel stride, set in init.
    protected int dstride;

    // Colorized copy of the GC stipple pixmap, replicated horizontally to at least REPLICATE pixels
    private int[] colorizedSource;

    @Nullable
    private int[] dstRawStorage;


    /**
     * This is an expensive operation.
     * Build the XOR colorized translation of the template source into the depth of the dest.
     * Colorized as what will be used as the target image in the copy.
     *
     * @param gc GC
     * @param changeAttributes set of changes made to the GC
     */

    @Override
    public void validate(@NotNull GC gc, Set<GCChangeAttributes> changeAttributes) {
        Pixmap pixmap = gc.getStipplePixmap();
        baseValidate(pixmap);
        baseValidateForCurrentDest(gc);

        // Cleared so no previous destination storage is used before the next init.
        dstRawStorage = null;

        try {
            surfaceSrc.acquireDrawingSurface();
            ISurfaceBuffer surface = surfaceSrc.getBuffer();

            // Ceiling of 64 / sw. For sw = 10 that gives 7 copies and a width of 70; for sw of 64
            // or more, sw is unchanged. Replacing sw with a whole multiple keeps the pattern
            // phase, and the pixmap's own width is read back from the pixmap below.
            int replicateX = REPLICATE / sw + (REPLICATE % sw != 0 ? 1 : 0);
            sw = sw * replicateX;
            int fg = gc.getReducedXOR();
            int bg = gc.getReducedBgXOR();
            colorizedSource = new int[sw * sh];

            final int storageStride = surface.getStorageStride();
            // Reads the packed int array directly when it is available; otherwise it reads through
            // surface.get().
            final boolean acceleratedCase = surface instanceof BitSurfaceBuffer
                    && surface.getRawStorage() instanceof int[];
            final int[] srcInt = acceleratedCase ? (int[]) surface.getRawStorage() : null;

            for (int h = 0; h < sh; h++) {
                final int colorizedRowOffset = h * sw;

                if (acceleratedCase) {
                    // Fast branch
                    int mask = 0;
                    int srcIndex = h * storageStride;
                    int srcPixel = 0;

                    for (int w = 0; w < pixmap.getWidth(); w++) {
                        // The mask walks from the most significant bit down and loads the next int
                        // after every 32 pixels.
                        if (mask == 0) {
                            mask = Integer.MIN_VALUE;
                            srcPixel = srcInt[srcIndex++];
                        }

                        colorizedSource[colorizedRowOffset + w] = (srcPixel & mask) != 0 ? fg : bg;
                        mask = mask >>> 1;
                    }

                } else {
                    // Safe branch
                    for (int w = 0; w < pixmap.getWidth(); w++) {
                        final int srcPixel = surface.get(h * storageStride + (w >> 5));
                        // The leftmost pixel is in the high bit: w = 0 tests bit 31 and w = 33
                        // tests bit 30 of the second int.
                        colorizedSource[colorizedRowOffset + w] = (srcPixel & (1 << (31 - (w & 0x1f)))) != 0 ? fg : bg;
                    }
                }

                // finish out with copies
                for (int w = pixmap.getWidth(); w < sw; w += pixmap.getWidth()) {
                    // sw is an exact multiple of the pixmap width, so the last copy ends exactly
                    // at the row end.
                    System.arraycopy(colorizedSource, colorizedRowOffset, colorizedSource, colorizedRowOffset + w, pixmap.getWidth());
                }
            }

        } finally {
            surfaceSrc.releaseDrawingSurface();
        }
    }


    @Override
    public void init(ISurfaceBuffer surface) {
        // The destination must have int[] raw storage; the cast fails otherwise.
        dstRawStorage = (int[])surface.getRawStorage();
        dstride = surface.getPixelStride();
    }


    /**
     * The basis to implement colorized source storage copy.
     *
     * @param dx Destination X at the start of the fill.
     * @param dy Destination Y at the start of the fill.
     * @param w Width to fill.
     * @param h Height to fill.
     * @param sx Source X for the overlap of the write area.
     * @param sy Source Y for the overlap of the write area.
     */
    @Override
    protected void patternFillRect(int dx, int dy, int w, int h, int sx, int sy) {
        int dstOff = dy * dstride + dx;
        // One int per pixel, so the colorized source offset needs no bit arithmetic.
        int srcOff = sy * sw + sx;

        // Rows are contiguous here, so a single copy covers the whole chunk.
        if (sw == dstride && dstride == w) {
            System.arraycopy(colorizedSource, srcOff, dstRawStorage, dstOff, w * h);
        } else {
            while (h-- > 0) {
                System.arraycopy(colorizedSource, srcOff, dstRawStorage, dstOff, w);
                dstOff += dstride;
                srcOff += sw;
            }
        }

    }

    @Override
    public void cleanup() {
        // the source surface is already released in validate
    }
}
