/*
 * Draws an opaque stipple into spans of a surface with one byte per pixel. A set stipple bit makes
 * the pixel the GC's reduced foreground byte; a clear bit XORs the existing byte with the reduced
 * background value. validate must come first: it stores both values and the composite clip, and
 * reloads the stipple's size, surface and surface-space origin when the stipple or its origin
 * changes. fillSpans locks the stipple and destination surfaces, replays the spans once per clip
 * box so fillClippedSpans can trim each span, widen a dirty rectangle and hand it to execute. Then
 * it reports the clipped dirty rectangle and releases both surfaces.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8;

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

public class ByteOpaqueStippledSpanCopyBgXor implements IGCOpsFillSpans {
    // instance data

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;

    private int dstPixelStride;
    /**
     * Destination bytes, one per pixel, indexed as surface row times dstride plus surface column.
     */
    private byte[] dstRawStorage;
    /**
     * Stipple rows of sstride ints, each int holding 32 pixels with the leftmost in the top bit.
     */
    private int[] srcRawStorage;
    private byte reducedXor;
    /**
     * XORed into every pixel whose stipple bit is clear; no AND mask is applied first.
     */
    private byte reducedBgXor;

    /**
     * Drawable-to-surface offset, set in fillSpans and added to span coordinates in
     * fillClippedSpans and execute.
     */
    private int xBias;
    private int yBias;

    /**
     * Surface-space bounding box of drawn pixels, exclusive at X2 and Y2; an unchanged
     * Integer.MAX_VALUE in dirtyX1 means nothing was drawn.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private Region compositeClip;

    // static

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet
            .of(GCChangeAttributes.GCStipple,
                    GCChangeAttributes.GCTileStipXOrigin,
                    GCChangeAttributes.GCTileStipYOrigin);

    // src type specific
    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw;
    protected int sh;
    /**
     * Origin of the stipple pattern on the destination surface, in the same coordinates execute
     * works in.
     */
    protected Point patOriginInSrc;
    /**
     * A non-null array here replaces the stipple surface's storage as the bit source, read with
     * replicatedStride ints per row.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    static final int CHUNK_SIZE = 32;
    /**
     * Leftmost-pixel mask; >>> shifts move it to zero after 32 steps, which ends the full-word
     * loop.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;


    @Override
    public void validate(final GC gc, final Set<GCChangeAttributes> stateChanges) {
        // Both values are cut to one byte to match the destination pixel size.
        reducedXor = (byte)gc.getReducedXOR();
        reducedBgXor = (byte)gc.getReducedBgXOR();

        compositeClip = gc.getBackedCompositeClip();

        // The first validate always loads the stipple; later calls reload it only when the stipple
        // or its origin has changed.
        if (surfaceSrc == null
            || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // stipple or its origin changed: drop any replicated source
            replicatedSrc = null;
            final Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            // For example, origin (3,4) with the drawable placed at (100,50) on its surface yields
            // patOriginInSrc (103,54).
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }



    private Point getDstOriginToSurfaceOffset(final GC gc) {
        // Where the drawable's origin falls on its backing surface, found by translating an empty
        // rectangle at (0,0).
        final XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0),gc);
        return new Point(dstBorderOffset.getX(),dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(
        final Drawable pDraw,
        final SpanIterator spanIterator,
        final boolean fSorted) {
        final IDDXDrawable surface = pDraw.getDDXDrawable();
        // surface currently in use
        surfaceOwner = surface;

        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // Byte stride shifted right by 2 gives the number of ints per stipple row.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ?
                    ((int[])src.getRawStorage()) :
                    replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            // The pixel stride serves as the byte row length because each pixel is one byte.
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride - 0;
            dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
            final Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Inverted sentinels, so any drawn span replaces them.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;


            // Each clip box replays every span from the start, so the rewind before each pass is
            // required.
            for (final Box box: compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }
            if (dirtyX1 != Integer.MAX_VALUE){
                final RegionWriter dirtyArea = RegionFactory.getInstance()
                         .createRegionWriter(new Box(dirtyX1,dirtyY1,dirtyX2,dirtyY2));
                // The dirty bounding box may cover space between clip boxes, so it is intersected
                // with the clip in surface coordinates.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(this.compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(final SpanIterator spanIterator, final Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int y = spanIterator.getY();
            if (y >= box.getY1() && y < box.getY2()) {
                int x = spanIterator.getX();
                int endx = x + spanIterator.getWidth();
                // Keep spans overlapping the box in x, then clamp both ends to it.
                if (endx >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }
                    if (endx > box.getX2()) {
                        endx = box.getX2();
                    }
                    final int biasY = y + yBias;
                    final int biasX = x + xBias;
                    final int biasEndX = endx + xBias;
                    if (dirtyX1 > biasX) {
                        dirtyX1 = biasX;
                    }
                    if (dirtyX2 < biasEndX) {
                        dirtyX2 = biasEndX;
                    }
                    if (dirtyY1 > biasY) {
                        dirtyY1 = biasY;
                    }
                    // Rows are inclusive in the span but the dirty box is exclusive, so Y2 becomes
                    // biasY + 1.
                    if (dirtyY2 <= biasY) {
                        dirtyY2 = biasY + 1;
                    }
                    final int width = endx - x;
                    execute(x,y,width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        // loop-invariant initialization
        final int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        int srcWord;
        while (width > 0) {
            final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // how many px can we fill in current block
            final int copyWidth = Math.min(width, sw - xOriginInSrc);
            int pdst = y * dstride + x;
            // Start of the stipple row plus the index of the int holding the first column.
            int srcOff   = yOriginInSrc * sstride  + (xOriginInSrc >> 5);
            final int srcBitOff = xOriginInSrc & 0x1F;
            int width1 = copyWidth;
            // With a start offset of 20 inside a word, the mask begins at 1 << 11, covering at
            // most 12 pixels before whole words begin.
            if (srcBitOff > 0) {
                srcWord = srcRawStorage[srcOff++];
                for (int i = 1 << (31 - srcBitOff); i != 0 && width1 > 0; i >>>= 1, --width1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = reducedXor;
                    } else {
                        // Unlike set bits, clear bits do not overwrite the pixel; XOR flips its
                        // bits, so the same fill applied twice restores those pixels.
                        dstRawStorage[pdst] ^= reducedBgXor;
                    }
                    pdst += 1;
                }
            }
            // Each full int supplies exactly 32 pixels.
            while (width1 >= 32) {
                width1 -= 32;
                srcWord = srcRawStorage[srcOff++];
                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = reducedXor;
                    } else {
                        dstRawStorage[pdst] ^= reducedBgXor;
                    }
                    pdst += 1;
                }
            }
            if (width1 > 0) {
                // The loop ends on the mask just below the last wanted bit; width1 5 gives 1 <<
                // 26, so the top 5 bits are used.
                final int lastChunkMask = 1 << ((32 - width1) - 1);
                srcWord = srcRawStorage[srcOff];
                for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = reducedXor;
                    } else {
                        dstRawStorage[pdst] ^= reducedBgXor;
                    }
                    pdst += 1;
                }
            }
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
