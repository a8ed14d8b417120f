/*
 * Fills spans on a 16-bit surface with an opaque stipple by copying rows of ready-made pixel
 * values. When validate rebuilds the stipple, colors or origin, it converts each stipple row into
 * shorts: reducedXor for set bits and reducedBgXor for clear bits. Each row is repeated across at
 * least 64 pixels, so the table colorizedSource must be rebuilt whenever a color changes.
 * fillSpans locks both surfaces, clips every span against each clip box in turn, and reports the
 * bounding box of the writes, limited to the clip, as dirty. execute fills each clipped span with
 * System.arraycopy runs taken from one row of that table.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.surface.BitSurfaceBuffer;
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

public class ShortOpaqueStippledSpanCopyBgCopy implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;

    private short[] dstRawStorage;
    private short reducedXor;
    private short reducedBgXor;
    private int xBias;
    private int yBias;

    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private Region compositeClip;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw, sh;
    protected Point patOriginInSrc;

    protected int[] replicatedSrc;
    protected int replicatedStride;

    private static final int REPLICATE = 64;       //Minimum width of the colorized row, in pixels.
    /**
     * Holds sh rows of colorizedWidth shorts each, with one final pixel value per stipple column,
     * repeated horizontally.
     */
    private short[] colorizedSource;
    private int     colorizedWidth;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;


    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // These must be set before replicateOpaqueStipple, which bakes them into colorizedSource.
        // A change of either color rebuilds the table.
        short newXor   = (short) gc.getReducedXOR();
        short newBgXor = (short) gc.getReducedBgXOR();
        boolean colorsChanged = newXor != reducedXor || newBgXor != reducedBgXor;
        reducedXor    = newXor;
        reducedBgXor = newBgXor;

        compositeClip = gc.getBackedCompositeClip();
        // Unlike the bit-walking variant, a color change alone also forces the table to be
        // rebuilt, because the colors are stored inside it.
        if (surfaceSrc == null || colorsChanged || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();

            surfaceSrc = pixmap.getDDXDrawable();

            //Tile/StipXOrig, YOrig define an offset relative to X origin (in pixels). Per spec, origin
            //of the drawable sits inside it's border.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point( gc.getTileStippleOrigin().x + patternShift.x,
                                        gc.getTileStippleOrigin().y + patternShift.y );

            replicateOpaqueStipple(pixmap);
        }
    }

    private void replicateOpaqueStipple(Pixmap pixmap) {
        dstRawStorage = null;
        try {
            surfaceSrc.acquireDrawingSurface();

            ISurfaceBuffer surface = surfaceSrc.getBuffer();

            // The row is widened to the smallest whole multiple of sw that reaches REPLICATE;
            // sw=24 gives 2 with remainder 16, so 3 copies and a width of 72, while sw=100 gives 1
            // copy and a width of 100.
            int replicateX = (REPLICATE / sw);
            if ((REPLICATE % sw) != 0) replicateX ++;

            colorizedWidth = sw * replicateX;
            colorizedSource = new short[colorizedWidth * sh];

            int storageStride     = surface.getStorageStride();

            // When the stipple is a bit buffer backed by an int array, its words are read directly
            // instead of making one get call per pixel.
            boolean acceleratedCase = surface instanceof BitSurfaceBuffer && surface.getRawStorage() instanceof int[];
            int[] srcInt = acceleratedCase ? (int[]) surface.getRawStorage() : null;

            int pixmapWidth = pixmap.getWidth();
            for (int h = 0; h < sh; h++) {
                int colorizedRowOffset = h*colorizedWidth;

                if (acceleratedCase) {
                    int mask = 0;
                    int srcIndex = h * storageStride;
                    int srcPixel = 0;
                    for (int w = 0; w < pixmapWidth; w++) {
                        // The mask starts empty, so a new word is loaded at column 0 and again
                        // every 32 columns, scanning from the high bit down.
                        if (mask == 0) {
                            mask = 0x80000000;
                            srcPixel = srcInt[srcIndex++];
                        }
                        colorizedSource[colorizedRowOffset + w] = (srcPixel & mask) != 0 ? reducedXor : reducedBgXor;
                        mask >>>= 1;
                    }
                } else {
                    for (int w = 0; w < pixmapWidth; w++) {
                        //Pick the stipple bit of this column from its 32-bit word.
                        int srcPixel  = surface.get(h*storageStride + (w >> 5));
                        colorizedSource[h * colorizedWidth + w] = (srcPixel & (1 << (31-(w & 0x1f)))) != 0 ? reducedXor : reducedBgXor;
                    }
                }

                // The first sw entries of the row are copied into each later period;
                // colorizedWidth is a whole multiple of pixmapWidth, so the copies fill the row
                // exactly.
                for (int w = pixmapWidth; w < colorizedWidth; w += pixmapWidth) {
                    System.arraycopy(colorizedSource, colorizedRowOffset, colorizedSource, colorizedRowOffset + w, pixmapWidth);
                }
            }

        } finally {
            surfaceSrc.releaseDrawingSurface();
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            this.surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStride() >> 2;
            if (replicatedSrc != null) sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();

            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;

            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each clip box replays the whole span list from the start, so a span that crosses two
            // boxes is drawn once per box, clipped to each.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                // The bounding box can span gaps between clip boxes, so it is cut back to the clip
                // before it is reported.
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            this.surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();

                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) x = box.getX1();
                    if (lastCol > box.getX2()) lastCol = box.getX2();

                    int biasRow = row + yBias;

                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;

                    if (dirtyX1 > biasCol) dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;

                    if (dirtyY1 > biasRow) dirtyY1 = biasRow;
                    // Y2 is exclusive, so a span on surface row 10 raises it to at least 11.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

                    int width = lastCol - x;

                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;

        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        // colorizedWidth can serve as the horizontal period because it is a whole multiple of sw,
        // so the pattern phase is the same either way.
        int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, colorizedWidth);
        int dstOff = y*dstride + x;

        while (width > 0) {
            // Runs end at the table row's edge; with colorizedWidth=72, starting column 50 and
            // width 100, the copies are 22, 72 and 6 pixels.
            int copyWidth   = Math.min(width, colorizedWidth - xOriginInSrc);
            System.arraycopy(colorizedSource, yOriginInSrc * colorizedWidth + xOriginInSrc, dstRawStorage, dstOff, copyWidth);
            dstOff += copyWidth;
            width  -= copyWidth;
            // After the first run, later runs start at column 0, because the row's width is a
            // whole multiple of the stipple width and the pattern continues without a break.
            xOriginInSrc  = 0;
        }
    }
}
