package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.awt.Point;
import java.util.EnumSet;
import java.util.Set;

/**
 * Fills spans on a 16-bit surface with an opaque stipple. A set stipple bit XORs the pixel with
 * the reduced foreground value. A clear bit replaces the pixel with (pixel & bgAnd) ^ bgXor.
 * Stipple bits are read from 32-bit words, most significant bit first.
 */
public class ShortOpaqueStippledSpanXorBgSet implements IGCOpsFillSpans
{
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;

    private int[] srcRawStorage;

    private short reducedXor;
    private short reducedBgAnd;
    private short reducedBgXor;
    private int xBias;
    private int yBias;

    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private Region compositeClip;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin);


    /**
     * The source stipple image, with its bits packed into 32-bit ints
     */
    protected ISurfaceBuffer src;

    /**
     * Number of (int) longwords between successive rows in src
     */
    protected int sstride;

    protected int dstride;

    /**
     * Source of the stipple image as a surface.
     */
    protected IHasSurface surfaceSrc;

    /**
     * Width of the stipple pixmap.
     */
    protected int sw;

    /**
     * Height of the stipple pixmap.
     */
    protected int sh;

    /**
     * The origin of the pattern in source coordinates
     */
    protected Point patOriginInSrc;

    /**
     * If not null, a replicated version of the stipple that is read instead of the source buffer.
     */
    protected int[] replicatedSrc;

    protected int replicatedStride;

    static final int CHUNK_SIZE = 32;

    /**
     * This is negative as an int. The bit loops shift it with >>> so it reaches zero after 32
     * steps instead of sign-filling.
     */
    static final int HIGH_ORDER_BIT =  0x80000000;



    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges)
    {
        // The casts keep only the low 16 bits, matching the short[] destination pixels.
        reducedXor = (short)gc.getReducedXOR();
        reducedBgAnd = (short)gc.getReducedBgAND();
        reducedBgXor = (short)gc.getReducedBgXOR();

        // The clip is refreshed on every validation, not only when the stipple changes.
        compositeClip = gc.getBackedCompositeClip();

        // Reload the source on first validation or when the stipple or its origin changed.
        if ((surfaceSrc == null) || (Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)))
        {
            // Pick up the stipple pixmap and its dimensions.
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // Compute the pattern origin in the opaque stipple pixmap. We take the given pattern origin and
            // add the offset of the destination drawable's origin on the surface to get "tile-origin space".
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // Kept in surface coordinates so execute can use it directly with the biased x and y.
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);

        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc)
    {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted)
    {
        // Save destination drawable for later target buffer locking
        surfaceOwner = pDraw.getDDXDrawable();
        try
        {
            // Lock the source drawing surface
            surfaceSrc.acquireDrawingSurface();
            // Get the buffer of the now locked source.
            src = surfaceSrc.getBuffer();
            // The stride is in bytes; shifting by 2 gives ints per row, e.g. 64 bytes gives 16
            // words.
            sstride = src.getStride() >> 2; // BUGBUG: assuming 32-bit source surface

            // Read the source buffer as an int array, or the replicated pattern with its own stride if there is one.
            srcRawStorage = (replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc);
            // A replicated copy has its own row stride in ints, which replaces the buffer's.
            if (replicatedSrc != null)
                sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();

            // Get the destination buffer and its 16-bit pixel storage.
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            // The cast works only on storage with one short per pixel; dstride counts in those
            // elements.
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            // Offset from drawable coordinates to surface coordinates
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Accumulator for dirty bounds.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;


            // Fill all spans once per box of the composite clip.
            for (Box box : compositeClip)
            {
                // Each box walks every span again, so the iterator must be rewound; without it
                // only the first box would draw.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // A value still at MAX_VALUE means no span touched any box, so nothing is marked
            // dirty.
            if (dirtyX1 != Integer.MAX_VALUE)
            {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover gaps between clip boxes; the intersection limits the
                // dirty area to the clip.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        }
        finally
        {
            // Both surfaces are released even when drawing throws.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }


    private void fillClippedSpans(SpanIterator spanIterator, Box box)
    {
        while (spanIterator.isCurrentSpanValid())
        {
            int y = spanIterator.getY();
            // Box rows are half-open: Y1 is inclusive and Y2 is exclusive.
            if ((y >= box.getY1()) && (y < box.getY2()))
            {
                final int spanX = spanIterator.getX();
                final int spanWidth = spanIterator.getWidth();

                int width = spanWidth;
                int x = spanX;

                int x2 = x + width;

                if ((x2 >= box.getX1()) && (x < box.getX2()))
                {
                    if (x < box.getX1())
                    {
                        x = box.getX1();
                    }

                    if (x2 > box.getX2())
                    {
                        x2 = box.getX2();
                    }

                    int ySys = y + yBias;
                    int xSys = x + xBias;
                    int x2Sys = x2 + xBias;
                    if (dirtyX1 > xSys)
                        dirtyX1 = xSys;
                    if (dirtyX2 < x2Sys)
                        dirtyX2 = x2Sys;

                    if (dirtyY1 > ySys)
                        dirtyY1 = ySys;
                    // dirtyY2 is exclusive, one past the last row drawn.
                    if (dirtyY2 <= ySys)
                        dirtyY2 = ySys + 1;

                    // The span width after clamping to the box's [X1, X2).
                    width = x2 - x;
                    execute(x,y,width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * Draws one clipped span given in drawable coordinates, one stipple repeat per pass.
     */
    public void execute(int x, int y, int width)
    {
        // Bias the point into surface coordinates.
        x += xBias;
        y += yBias;

        // The stipple row is the same for every pass along this span.
        final int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (width > 0)
        {
            // Position of this column within the stipple.
            final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Each pass stops at the stipple's right edge so the next one restarts at column 0.
            // Example: sw 10, start column 7, width 20 gives passes of 3, 10 and 7. xOriginInSrc
            // must stay below sw, or copyWidth is not positive and the loop never ends.
            final int copyWidth = Math.min(width, sw - xOriginInSrc); // Clip copy to stipple pixmap's drawing area
            int pdst = y * dstride + x;

            // Word and bit offset of the first stipple bit in the source row.
            int srcOff = yOriginInSrc*sstride + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 31;
            int width1 = copyWidth;

            // Process the left-end fixup chunk if the stipple is unaligned in the source
            if (srcBitOff > 0)
            {
                int srcWord = srcRawStorage[srcOff++];
                // Starts at the mask for srcBitOff (bit offset 5 gives 1 << 26). Stops at the end
                // of the word or when the pass runs out, whichever comes first.
                for (int i = 1 << (31 - srcBitOff); (i != 0) && (width1 > 0); i >>>= 1, width1--)
                {
                    if ((srcWord & i) != 0)
                        dstRawStorage[pdst] ^= reducedXor;
                    else
                        dstRawStorage[pdst] = (short)((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);

                    pdst++;
                }
            }

            // Process whole 32-bit words of stipple bits.
            while (width1 >= CHUNK_SIZE)
            {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) // unsigned int
                {
                    if ((srcWord & i) != 0)
                        dstRawStorage[pdst] ^= reducedXor;
                    else
                        dstRawStorage[pdst] = (short)((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);
                    pdst++;
                }
            }

            // Process the remaining bits of a partial last word; the loop stops at the bit after the last one.
            if (width1 > 0)
            {
                // This is the mask of the first bit not drawn: width1 of 5 gives 1 << 26, so bits
                // 31..27 are used. width1 is 1..31 here, so the shift stays within 0..30.
                final int lastChunkMask = 1 << (CHUNK_SIZE - width1 - 1);
                final int srcWord = srcRawStorage[srcOff];
                for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) // unsigned int
                {
                    if ((srcWord & i) != 0)
                        dstRawStorage[pdst] ^= reducedXor;
                    else
                        dstRawStorage[pdst] = (short)((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);

                    pdst++;
                }
            }

            // Continue with the next repeat of the stipple on this row.
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
