/*
 * Fills spans on a surface with one byte per pixel using an opaque stipple. A set stipple bit
 * applies the GC's foreground reduced AND/XOR pair to the destination byte, and a clear bit
 * applies the background pair. validate caches the masks, the composite clip and, when needed, the
 * stipple's size, surface and origin, so it must run before fillSpans. fillSpans locks both
 * surfaces, clips every span against each clip box, passes each clipped run to execute, and marks
 * the bounding box of the written pixels as dirty. Per-draw state lives in fields shared by
 * fillSpans, fillClippedSpans and execute.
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

public class ByteOpaqueStippledSpanSetBgSet implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private byte[] dstRawStorage;
    private int[] srcRawStorage;
    /**
     * Foreground pair: a destination byte under a set bit becomes (dst & reducedAnd) ^ reducedXor.
     */
    private byte reducedAnd;
    private byte reducedXor;
    /**
     * Background pair, applied in the same way under clear stipple bits.
     */
    private byte reducedBgAnd;
    private byte reducedBgXor;
    /**
     * Offset of the drawable origin inside the surface buffer, added to every drawable coordinate
     * in execute and in the dirty bounds.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of written pixels in surface coordinates, with X2 and Y2 exclusive; reset to
     * sentinels at the start of each fillSpans.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    /**
     * A change to any of these attributes makes validate reload the stipple and recompute its
     * origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin);

    protected ISurfaceBuffer src;
    /**
     * Stipple row length in 32-bit words, not bytes.
     */
    protected int sstride;
    /**
     * Destination row length in pixels, which equals bytes here because each pixel is one byte.
     */
    protected int dstride;
    protected IHasSurface surfaceSrc;

    protected int sw;
    protected int sh;
    protected Point patOriginInSrc; /* these are point offsets in src to apply to dst */
    /**
     * When non-null, used in place of the stipple's own storage with replicatedStride as its
     * stride; validate resets it to null whenever the stipple is reloaded.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    static final int CHUNK_SIZE = 32;
    /**
     * Stipple bits are read most significant bit first, so this mask selects the leftmost pixel of
     * a word.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // The four masks are re-read on every validate, even when the change set does not name
        // them.
        reducedAnd = (byte) gc.getReducedAND();
        reducedXor = (byte) gc.getReducedXOR();
        reducedBgAnd = (byte) gc.getReducedBgAND();
        reducedBgXor = (byte) gc.getReducedBgXOR();
        this.compositeClip = gc.getBackedCompositeClip();
        // The stipple is reloaded on first use or when the stipple or its origin changed;
        // otherwise the cached size, surface and origin stay valid.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;
            final Pixmap pixmap = gc.getStipplePixmap();
            assert (pixmap != null);
            this.sw = pixmap.getWidth();
            this.sh = pixmap.getHeight();
            this.surfaceSrc = pixmap.getDDXDrawable();
            final Point patternShift = getDstOriginToSurfaceOffset(gc);
            // The origin is moved into surface coordinates so execute can compare it directly with
            // biased x and y.
            this.patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Converting an empty rectangle at (0,0) yields the drawable origin's position in the
        // surface.
        final XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        this.surfaceOwner = pDraw.getDDXDrawable();
        try {
            // The source is locked before the destination, and the finally block releases both.
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // For example, a stride of 8 bytes gives 2 words, which is 64 stipple pixels per row.
            sstride = src.getStride() >> 2;// stride in 32-bit words of the stipple bitfield array
            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null)
                sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();

            final Point p = surfaceOwner.convertPointToSurface(new Point());
            this.xBias = p.x;
            this.yBias = p.y;

            // Sentinels: if dirtyX1 is still MAX_VALUE afterwards, no span overlapped any clip box
            // and nothing is marked dirty.
            this.dirtyX1 = Integer.MAX_VALUE;
            this.dirtyY1 = Integer.MAX_VALUE;
            this.dirtyX2 = Integer.MIN_VALUE;
            this.dirtyY2 = Integer.MIN_VALUE;

            for (Box box : compositeClip) {
                // Each box needs a full pass over the spans because one span can cross several
                // boxes.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                // The bounding box can cover unclipped area between boxes, so it is intersected
                // with the clip, converted to surface coordinates.
                final RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, final Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            final int row = spanIterator.getY();
            // The row test is half-open: Y1 is inside the box and Y2 is outside.
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                // lastCol is exclusive. For example, a span at x=5 with width 10 has lastCol=15;
                // against a box spanning x 8 to 12 it clamps to x=8, lastCol=12, width 4.
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }
                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }
                    final int biasRow = row + yBias;
                    final int biasCol = x + xBias;
                    final int biasLastCol = lastCol + xBias;

                    // Dirty bounds grow in surface coordinates, and X2 and Y2 stay exclusive
                    // (biasRow + 1).
                    if (dirtyX1 > biasCol) dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
                    if (dirtyY1 > biasRow) dirtyY1 = biasRow;
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;
                    int width = lastCol - x;
                    // Drawable coordinates are passed in; execute adds the bias itself.
                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;

        // The stipple row depends only on y, so it is computed once for the whole run.
        final int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        // The run is split at the stipple's right edge so each piece reads one contiguous stretch
        // of a stipple row. For example, with sw=16, xOriginInSrc=10 and width=20, the first piece
        // is 6 pixels. The loop only progresses while computeOffset returns a value below sw.
        while (width > 0) {
            final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            final int copyWidth = Math.min(width, sw - xOriginInSrc);
            int pdst = y * dstride + x;

            //Write copyWidth bits starting from current dst pixel and beware word borders
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);

            final int srcBitOff = xOriginInSrc & 31; // xOriginInSrc % 32
            int width1 = copyWidth;

            // Leading partial word. With srcBitOff=28 and 10 pixels left, bits 28 to 31 write 4
            // pixels, width1 drops to 6 and srcOff moves to the next word.
            if (srcBitOff > 0) {
                final int srcWord = srcRawStorage[srcOff++];
                //Write pos at current bit pixel offset
                for (int i = HIGH_ORDER_BIT >>> srcBitOff; (i != 0 && width1 > 0); i >>>= 1, width1--) {
                    if ((srcWord & i) != 0)
                        dstRawStorage[pdst] = (byte) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    else
                        dstRawStorage[pdst] = (byte) ((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);
                    pdst++;
                }
            }

            // Whole words, 32 pixels each; the unsigned shift walks the mask from the high bit
            // down to zero.
            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                final int srcWord = srcRawStorage[srcOff++];
                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0)
                        dstRawStorage[pdst] = (byte) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    else
                        dstRawStorage[pdst] = (byte) ((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);
                    pdst++;
                }
            }

            if (width1 > 0) { //Partial word at END (last unfilled pixels of the current stipple)
                // The loop stops at the first bit past the last pixel. For example, width1=3 gives
                // a mask of 1<<28, so bits 31, 30 and 29 are written.
                final int lastChunkMask = (1 << (CHUNK_SIZE - width1 - 1));
                final int srcWord = srcRawStorage[srcOff];
                for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((srcWord & i) != 0)
                        dstRawStorage[pdst] = (byte) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    else
                        dstRawStorage[pdst] = (byte) ((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);
                    pdst++;
                }
            }

            // x advances past the piece, so the next piece's stipple column is recomputed from the
            // new x.
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
