/*
 * Depth-one pixmap surface that validates image-read arguments before deferring to its parent and
 * turns set bits into a region. convertToRegion scans whole 32-bit words when the buffer is a
 * BitSurfaceBuffer with int-to-int storage and most-significant-bit-first order, and otherwise
 * tests pixels one at a time through getPixel. Both paths append each horizontal run of set bits
 * as a one-row box with an exclusive right edge, then validate the appender before returning its
 * result.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.BitSurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.IntToIntAccessor;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.Order;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;

/**
 * An implementation of Pixmap that has a depth of <b>one</b>.
 *
 */
public class Pixmap1 extends PixmapSurface {
    /**
     * A bit index shifted right by 5 gives its word within the row, since each int word holds 32
     * pixels.
     */
    private static final int ADDRESS_BITS_PER_WORD = 5;
    private static final int BITS_PER_WORD = 1 << ADDRESS_BITS_PER_WORD;
    /**
     * All bits set; Java uses only the low five bits of a shift count, so WORD_MASK >>> fromIndex
     * clears the top fromIndex mod 32 bits, masking off columns before the start within that word.
     */
    private static final int WORD_MASK = 0xffffffff;

    public Pixmap1(final Pixmap dixPixmap) {
        super(dixPixmap);
    }

    @Override
    public void ddxGetImage(final int sx, final int sy, final int pWidth, final int pHeight, Imaging format, final int planeMask, final ImageBuffer buffer, final int bufferOffset) {
        // At depth one plane 0 is the only plane, so an XYPixmap request without it is rejected.
        if ((format == Imaging.XYPixmap) && ((planeMask & 1) == 0)) {
            throw new IllegalStateException("When requesting XYPixmap format, a plane must be requested");
        }

        if (bufferOffset != 0) {
            throw new IllegalStateException("A buffer offset is invalid at depth=1, as only one plane can be retrieved");
        }

        super.ddxGetImage(sx, sy, pWidth, pHeight, format, planeMask, buffer, bufferOffset);
    }

    public Region asRegion() {
        // The surface stays acquired for the whole conversion and is released in finally even if
        // conversion throws.
        acquireDrawingSurface();

        try {
            return convertToRegion(getBuffer());
        } finally {
            releaseDrawingSurface();
        }
    }

    public static Region convertToRegion(@NotNull final ISurfaceBuffer surface) {
        if ((surface instanceof BitSurfaceBuffer) &&
            (surface.getAccessor() instanceof IntToIntAccessor) &&
            (((BitSurfaceBuffer)surface).getPixelOrder() == Order.MSBFirst)) {
            return convertMSBBitsToRegion(surface);
        }

        return oldConvertToRegion(surface);
    }

    protected static Region oldConvertToRegion(@NotNull final ISurfaceBuffer surface) {
        RegionAppender appender = RegionFactory.getInstance().createRegionAppender();
        Point nextOrigin = new Point(0, 0);

        for (nextOrigin.y = 0; nextOrigin.y < surface.getHeight(); nextOrigin.y++) {
            // x advances inside the body rather than in the loop header.
            for (nextOrigin.x = 0; nextOrigin.x < surface.getWidth(); ) {
                // Skips clear pixels; the break leaves x at width, so a row with no further set
                // bits adds no box below.
                while (!isBitSet(surface, nextOrigin)) {
                    nextOrigin.x++;
                    if (nextOrigin.x >= surface.getWidth()) {
                        break;
                    }
                }
                if (nextOrigin.x < surface.getWidth()) {
                    int startX = nextOrigin.x;
                    nextOrigin.x++;

                    while ((nextOrigin.x < surface.getWidth()) && isBitSet(surface, nextOrigin)) {
                        nextOrigin.x++;
                    }

                    // The right edge is exclusive: set pixels 3, 4 and 5 on row y give Box(3, y,
                    // 6, y + 1).
                    appender.append(RegionFactory.getInstance().createRegion(new Box(startX, nextOrigin.y, nextOrigin.x, nextOrigin.y + 1)));
                }
            }
        }

        appender.validateRegion();
        return appender.getResult();
    }

    protected static boolean isBitSet(final ISurfaceBuffer surface, final Point point) {
        // Any nonzero pixel value counts as set.
        return surface.getPixel(surface.getPixelIndexForPoint(point.x, point.y)) != 0;
    }

    protected static Region convertMSBBitsToRegion(final ISurfaceBuffer surface) {
        RegionAppender appender = RegionFactory.getInstance().createRegionAppender();
        // Assumes raw storage is an int array; row y occupies words yStart to yEnd - 1, with
        // stride counted in words.
        int[] words = (int[])surface.getRawStorage();
        int stride = surface.getStorageStride();

        for (int y = 0; y < surface.getHeight(); y++) {
            int yStart = y * stride;
            int yEnd = yStart + stride;
            int start;

            // end is both the previous run's exclusive end and where the next set-bit search
            // starts.
            for (int end = 0; end < surface.getWidth(); ) {
                start = nextSetBit(words, yStart, yEnd, end);

                if (start < 0) {
                    break;
                }

                // The search for the run's end resumes after start, which is already known to be
                // set.
                end = nextClearBit(words, yStart, yEnd, start + 1);

                appender.append(RegionFactory.getInstance().createRegion(new Box(start, y, end, y + 1)));
            }
        }

        appender.validateRegion();
        return appender.getResult();
    }

    /**
     * Returns the column of the first set bit at or after fromIndex in the row, or -1 if none
     * remains. Bit 31 of each word is the leftmost column, so numberOfLeadingZeros gives the
     * offset; for example fromIndex 35 reads word yStart + 1 masked to its low 29 bits, and if
     * that word is 0x00100000 the result is 32 + 11 = 43.
     */
    protected static int nextSetBit(final int[] words, final int yStart, final int yEnd, final int fromIndex) {
        int u = yStart + (fromIndex >> ADDRESS_BITS_PER_WORD);
        if (u >= yEnd) {
            return -1;
        }

        int word = words[u] & (WORD_MASK >>> fromIndex);

        while (true) {
            if (word != 0) {
                return ((u - yStart) << ADDRESS_BITS_PER_WORD) + Integer.numberOfLeadingZeros(word);
            }
            if (++u == yEnd) {
                return -1;
            }

            word = words[u];
        }
    }

    /**
     * Mirrors nextSetBit on inverted words. If fromIndex already lies past the row it is returned
     * unchanged, so a run cannot end before its start.
     */
    protected static int nextClearBit(final int[] words, final int yStart, final int yEnd, final int fromIndex) {
        int u = yStart + (fromIndex >> ADDRESS_BITS_PER_WORD);
        if (u >= yEnd) {
            return fromIndex;
        }

        int word = ~words[u] & (WORD_MASK >>> fromIndex);

        while (true) {
            if (word != 0) {
                return ((u - yStart) << ADDRESS_BITS_PER_WORD) + Integer.numberOfLeadingZeros(word);
            }
            if (++u == yEnd) {
                // Every remaining bit was set, so the run ends at the row's full bit length,
                // stride times 32.
                return (yEnd - yStart) << ADDRESS_BITS_PER_WORD;
            }

            word = ~words[u];
        }
    }
}
