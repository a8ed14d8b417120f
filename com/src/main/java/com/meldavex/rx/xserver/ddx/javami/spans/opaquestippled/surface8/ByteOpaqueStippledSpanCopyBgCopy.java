/*
 * Fills spans on an 8-bit byte surface with an opaque stipple: each pixel gets the foreground
 * value where the stipple bit is set and the background value where it is clear, and both are
 * written as plain copies. validate caches the clip. When the stipple, its origin or either colour
 * changes, validate also expands the 1-bit stipple into a byte pattern of ready colour values, at
 * least 64 columns wide. fillSpans locks the stipple and destination surfaces, clips every span
 * against each composite-clip box, and execute copies slices of that pattern straight into
 * destination bytes. The bounding box of everything drawn, trimmed to the clip, is then reported
 * as dirty.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8;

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

public class ByteOpaqueStippledSpanCopyBgCopy implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private byte[] dstRawStorage;

    private byte reducedXor; //GC fgPixel after color reduction
    private byte reducedBgXor; //GC bgPixel after color reduction
    /**
     * Offset from drawable coordinates to surface coordinates, set in each fillSpans and added to
     * every span position.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of written pixels in surface coordinates, with X2 and Y2 exclusive; the MAX/MIN
     * sentinels set in fillSpans mean nothing has been drawn yet.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private Region compositeClip;

    /**
     * A change to any of these attributes forces validate to reload the stipple and rebuild the
     * colorized pattern.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw;    /* width of source tile/stipple */
    protected int sh;    /* height of source tile/stipple */
    protected Point patOriginInSrc;   /* point in src that aligns w/(0,0) of dst */
    protected int[] replicatedSrc;
    protected int replicatedStride;
    /**
     * Minimum width in pixels of a colorized row; whole copies of the stipple are repeated until
     * the row reaches it.
     */
    private final static int REPLICATE = 64;

    /**
     * sh rows of colorizedWidth bytes, row-major, where each byte is already the foreground or
     * background value, so execute needs no bit tests.
     */
    private byte[] colorizedSource;
    private int colorizedWidth;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {

        byte newXor = (byte)gc.getReducedXOR();
        byte newBgXor = (byte)gc.getReducedBgXOR();
        // Compared before overwriting, because the colorized pattern bakes in both colours and
        // must be rebuilt when either one changes.
        boolean colorsChanged = newXor != this.reducedXor || newBgXor != this.reducedBgXor;
        this.reducedXor = newXor;
        this.reducedBgXor = newBgXor;
        this.compositeClip = gc.getBackedCompositeClip();

        //if not set state OR state has been changed during drawing
        if (surfaceSrc == null || colorsChanged || Enumerations.containsAny(stateChanges , STIPPLE_FILL_SET)) {
            this.replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();

            assert pixmap != null;

            this.sw = pixmap.getWidth();
            this.sh = pixmap.getHeight();

            this.surfaceSrc = pixmap.getDDXDrawable();

            // The stipple origin is shifted by the drawable's offset within its surface, so the
            // pattern stays aligned in the surface coordinates that execute works in.
            Point patternShift = getDstOriginToSurfaceOffset(gc);

            this.patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);

            replicateOpaqueStipple(pixmap);
        }
    }

    private void replicateOpaqueStipple(Pixmap pixmap) {
        this.dstRawStorage = null;

        try {
            surfaceSrc.acquireDrawingSurface();
            ISurfaceBuffer surface = surfaceSrc.getBuffer();
            // Ceiling of REPLICATE / sw: for sw = 10 this is 7 copies and a 70-byte row, and for
            // sw = 100 it is 1 copy and the row stays 100 wide. Because the width is a whole
            // multiple of sw, wrapping at colorizedWidth keeps the same pattern phase as wrapping
            // at sw.
            int replicateX = REPLICATE / sw + (REPLICATE % sw != 0 ? 1 : 0);
            this.colorizedWidth = sw * replicateX;
            this.colorizedSource = new byte[colorizedWidth * sh];
            int storageStride = surface.getStorageStride();

            // The fast path indexes the packed int array directly; otherwise each word is fetched
            // through surface.get.
            boolean acceleratedCase = surface instanceof BitSurfaceBuffer && surface.getRawStorage() instanceof int[];
            int[] srcInt = acceleratedCase ? (int[])surface.getRawStorage() : null;

            int pixmapWidth = pixmap.getWidth();
            for(int h = 0; h < sh; h++) {
                int colorizedRowOffset = h * colorizedWidth;
                if (acceleratedCase) {
                    // mask starts at zero, so the first pixel loads word h*storageStride. Bits are
                    // read from the most significant bit down, and the unsigned shift empties mask
                    // after 32 pixels, which loads the next word.
                    int mask = 0;
                    int pdata = h*storageStride;
                    int srcPixel = 0;
                    for (int w = 0; w < pixmapWidth; w++) {
                        if (mask == 0) {
                            mask = HIGH_ORDER_BIT;
                            srcPixel = srcInt[pdata++];
                        }
                        this.colorizedSource[colorizedRowOffset + w] = (srcPixel & mask) != 0 ? this.reducedXor : this.reducedBgXor;
                        mask >>>= 1;
                    }
                } else {
                    for (int w = 0; w < pixmapWidth; w++) {
                        // Pixel w sits in word w>>5 of the row at bit 31 minus (w & 31), the same
                        // MSB-first order as the fast path.
                        int srcPixel = surface.get(h*storageStride + (w>>5));
                        this.colorizedSource[h*this.colorizedWidth + w] = (srcPixel & (1 << (0x1f - (w&0x1f)))) != 0 ? this.reducedXor : this.reducedBgXor;
                    }
                }

                //Replicate
                for (int w = pixmapWidth; w < this.colorizedWidth; w+= pixmapWidth) {
                    System.arraycopy(this.colorizedSource, colorizedRowOffset,
                            this.colorizedSource, colorizedRowOffset + w, pixmapWidth);
                }
            }
        } finally {
            // Done in finally so the stipple surface is unlocked even if reading it fails.
            surfaceSrc.releaseDrawingSurface();
        }
    }

    /**
     * Maps a zero-size rectangle at the drawable's origin into surface coordinates and returns its
     * corner, which is the drawable-to-surface offset.
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {

        // Both surfaces stay acquired for the whole fill and are released together in finally.
        surfaceOwner = pDraw.getDDXDrawable();
        try {

            surfaceSrc.acquireDrawingSurface();

            this.src = surfaceSrc.getBuffer();

            this.sstride = src.getStride()>>2; //converting bytes to ints

            if (replicatedSrc != null) {
                this.sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            this.dstride = dstPixelStride;
            // The destination is used as a byte array with one byte per pixel and dstride bytes
            // per row.
            dstRawStorage = (byte[])surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;

            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // The spans are rewound and walked again for each clip box, so a span crossing several
            // boxes is drawn in pieces, each clipped to one box.
            for(Box box : compositeClip) { //TODO: make Clipper class
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // Only mark a dirty area if something was drawn
            if (dirtyX1 != Integer.MAX_VALUE) {
                // The bounding box may cover gaps between clip boxes, so it is intersected with
                // the clip in surface coordinates before being marked dirty.
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Walks the remaining spans and skips those outside box rows [Y1, Y2) or outside its columns.
     * It clamps the rest to [X1, X2), grows the dirty bounds in surface coordinates, and draws
     * through execute.
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        //iterate main
        while( spanIterator.isCurrentSpanValid() ) {

            int row = spanIterator.getY();

            if (row < box.getY1() ||
                row >= box.getY2() ) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();

            if (lastCol < box.getX1() ||
                x >= box.getX2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            if (x < box.getX1())
                x = box.getX1();
            if (lastCol > box.getX2())
                lastCol = box.getX2();

            int biasRow = row + yBias;
            int biasCol = x + xBias;
            int biasLastCol = lastCol + xBias;

            if (dirtyX1 > biasCol) dirtyX1 = biasCol;
            if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
            if (dirtyY1 > biasRow) dirtyY1 = biasRow;
            // Y2 is exclusive, so drawing row r raises the bound to at least r + 1.
            if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

            int width = lastCol - x;
            //TODO: optimize. 1) not over counters, 2)process via ptr arrays 3) check dst and src direction

            execute(x,row, width);

            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * x and y arrive in drawable coordinates. After biasing, GC.computeOffset gives the pattern
     * row within sh and the column within colorizedWidth.
     */
    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        int yOriginInSrc = GC.computeOffset(y, this.patOriginInSrc.y, this.sh);
        int xOriginInSrc = GC.computeOffset(x, this.patOriginInSrc.x, this.colorizedWidth);
        int dstOff = y*this.dstride + x;
        while (width > 0) {
            // The first pass copies from the pattern column to the end of the row, and later
            // passes start at column 0. With colorizedWidth 70, start column 65 and width 20, it
            // copies 5 bytes and then 15.
            int copyWidth = Math.min(width,this.colorizedWidth - xOriginInSrc);
            System.arraycopy(this.colorizedSource,  yOriginInSrc*this.colorizedWidth + xOriginInSrc,
                    dstRawStorage, dstOff, copyWidth);
            dstOff +=copyWidth;
            width -= copyWidth;
            xOriginInSrc = 0;
        }
    }

}
