/*
 * Fills spans on a 16-bit surface through a one-bit stipple: each destination pixel under a set
 * stipple bit is ANDed with the GC's reduced AND value, and every other pixel is left untouched.
 * validate caches the AND value and composite clip on every call. It reloads the stipple pixmap,
 * its size and the shifted pattern origin only when nothing is cached yet or the stipple or its
 * origin changes, so it must run before fillSpans. fillSpans locks both surfaces, clips every span
 * against every clip box, passes each clipped piece to execute, and marks the touched bounding box
 * dirty. execute walks the stipple row word by word, high bit first, wrapping at the stipple
 * width.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface16;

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

public class ShortStippledSpanAnd implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;
    private int[] srcRawStorage;
    private short reducedAnd;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    /**
     * Changing any of these GC attributes makes validate reload the cached stipple and pattern
     * origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;

    protected IHasSurface surfaceSrc;
    protected int sw;
    protected int sh;
    protected Point patOriginInSrc;

    /**
     * When set, this array replaces the stipple pixmap's own storage in fillSpans, with
     * replicatedStride as its int row step; validate clears it whenever the stipple is reloaded.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = (short) gc.getReducedAND();
        compositeClip = gc.getBackedCompositeClip();
        // This branch runs on the first call and after stipple or origin changes, while the AND
        // value and clip above are refreshed on every call.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;

            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            //
            // Note above you need to rotate the stipple origin based on the
            //  dst border pos:
            //
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // The origin is the GC tile-stipple origin plus the drawable origin's position in its
            // surface. execute works in surface coordinates once the bias is added, so it can use
            // this origin directly.
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                                       gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Translating an empty rectangle at 0,0 gives the drawable origin's position in surface
        // coordinates.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {

            // Fetch source (stipple pixmap)
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The stride is shifted right by two before it is used as the row step into the int[]
            // stipple storage.
            sstride = src.getStride() >> 2;
            srcRawStorage = (replicatedSrc == null) ? (int[]) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            // Fetch destination
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();
            // Converting the origin point gives the bias that is added to every drawable
            // coordinate to reach surface coordinates.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Extreme sentinels let the first drawn span set the bounds; if no span meets any clip
            // box, dirtyX1 stays MAX_VALUE and nothing is marked dirty.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;
            // The iterator is rewound for each clip box, so every span is tested against every
            // box, and a span that crosses two boxes is drawn in two pieces.
            for(Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover gaps between clip boxes, so it is cut back to the
                // clip converted to surface coordinates.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        }
        finally {
            // Both surfaces are released even if drawing throws.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while(spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                // lastCol is exclusive. Example: span x=5, width 10 gives lastCol 15; against a
                // box from x1=8 to x2=12 it is clamped to x=8, lastCol=12, width 4.
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) x = box.getX1();
                    if (lastCol > box.getX2()) lastCol = box.getX2();

                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;
                    if (dirtyX1 > biasCol) {
                        dirtyX1 = biasCol;
                    }
                    if (dirtyX2 < biasLastCol) {
                        dirtyX2 = biasLastCol;
                    }
                    if (dirtyY1 > biasRow) {
                        dirtyY1 = biasRow;
                    }
                    // dirtyY2 is kept one past the lowest row drawn, so it is exclusive like
                    // dirtyX2.
                    if (dirtyY2 <= biasRow) {
                        dirtyY2 = biasRow + 1;
                    }
                    int width = lastCol - x;
                    execute(x, row, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * Draws one clipped span given in drawable coordinates, using the fields set by validate and
     * fillSpans, so it only works during a fillSpans call.
     */
    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        int pdst;
        int srcOff;
        int xOriginInSrc;
        // The stipple row is fixed for the whole span; only the column wraps.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while(width > 0) {
            xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            //
            // Bits: Bit endian from high order to low order!
            //
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            pdst = y * dstride + x;

            // Stipple bits are packed 32 per int, so column >> 5 selects the word and column & 31
            // the bit within it. Example: column 37 is word 1, bit offset 5.
            srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5);

            int srcBitOff = xOriginInSrc & 0x1f;
            int srcWord;
            int width1 = copyWidth;
            // A column that is not on a word boundary first uses up the rest of its word: with
            // offset 5, the mask starts at 1 << 26 and covers up to 27 pixels.
            if (srcBitOff > 0) {
                srcWord = srcRawStorage[srcOff++];
                if (srcWord == 0) {
                    // An all-zero word skips its pixels at once; width1 may drop below zero here,
                    // which makes the later loops do nothing.
                    int skip = 32 - srcBitOff;
                    pdst += skip;
                    width1 -= skip;
                }
                else {
                    for(int i = 1 << (31 - srcBitOff); (i != 0) && (width1 > 0); i >>>= 1, width1--) {
                        if ((srcWord & i) != 0) {
                            // Only pixels under a set bit change, each by ANDing with the reduced
                            // value; zero bits leave the destination as it was.
                            dstRawStorage[pdst] &= reducedAnd;
                        }
                        pdst++;
                    }
                }
            }
            // Whole words are handled 32 pixels at a time, and zero words are skipped without
            // testing each bit.
            while(width1 >= 32) {
                width1 -= 32;
                srcWord = srcRawStorage[srcOff++];
                if (srcWord == 0) {
                    pdst += 32;
                    continue;
                }
                for(int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] &= reducedAnd;
                    }
                    pdst++;
                }
            }

            if (width1 > 0) {
                // The scan stops after width1 bits: with width1 = 3 the mask is 1 << 28, so bits
                // 31, 30 and 29 are tested.
                int lastChunkMask = 1 << (32 - width1 - 1);
                srcWord = srcRawStorage[srcOff];
                if (srcWord != 0) {
                    for(int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                        if ((srcWord & i) != 0) {
                            dstRawStorage[pdst] &= reducedAnd;
                        }
                        pdst++;
                    }
                }
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }
    static final int CHUNK_SIZE = 32;
    /**
     * Bit scans start here and use unsigned shifts, so the mask moves right without sign fill and
     * reaches zero after 32 steps.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

}
