package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface32;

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
 * Stippled span fill with the copy function.
 * Specialized for Integer surface with inline clipping.
 *
 */
public class IntStippledSpanCopy implements IGCOpsFillSpans {

    /**
     * Destination surface.
     */
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;

    /**
     * Source surface for stipple.
     */
    protected int[] srcRawStorage;
    /**
     * XOR of fg for copy.
     */
    private int reducedXor;

    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin);

    /**
     * Source buffer.
     */
    protected ISurfaceBuffer src;
    protected int sstride; // In 32-bit words.
    protected int dstride; // In pixels.

    /**
     * Reference to DDX layer drawable for src.
     */
    protected IHasSurface surfaceSrc;
    /**
     * Source size (stipple size) in pixels.
     */
    protected int sw;
    protected int sh;
    /**
     * Stipple origin in source.
     */
    protected Point patOriginInSrc;

    /**
     * If the stipple is at most 32 pixels wide, it is replicated horizontally
     * so that it spans at least 128 pixels.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // The foreground value and the clip are refreshed on every validate. Only the
        // stipple-derived state below is kept across calls.
        this.reducedXor = gc.getReducedXOR();
        this.compositeClip = gc.getBackedCompositeClip();

        // The stipple state is rebuilt only on first use or when the stipple or its origin
        // changed, because replication walks every row.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Cleared first so that a stipple wider than 32 pixels, which is not replicated, never
            // reuses an earlier replicated buffer.
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            // sw is reloaded from the pixmap here because replicateStipple overwrites it with the
            // replicated width.
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // Compute the translation between the destination and the surface.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // The stipple origin is held in surface coordinates, the same space as the biased x
            // and y that execute works in.
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc
                    .getTileStippleOrigin().y + patternShift.y);

            replicateStipple();
        }
    }

    /**
     * If the stipple is no wider than a word in pixels, then replicate the stipple across at least four words.
     */
    public void replicateStipple() {

        // Wider stipples are read straight from the pixmap storage. Only a stipple that fits in
        // one 32-bit word is widened.
        if (sw <= CHUNK_SIZE) {
            surfaceSrc.acquireDrawingSurface();
            try {
                src = surfaceSrc.getBuffer();
                srcRawStorage = (int[]) src.getRawStorage();
                sstride = src.getStride() >> 2;

                // Rounds 128 up to a whole number of stipple widths. For example, sw 5 gives
                // factor 26, width 130 and a stride of 5 words.
                int replicationFactor = (CHUNK_SIZE * 4 + sw - 1) / sw;
                int newWidth = replicationFactor * sw;
                replicatedStride = (newWidth + CHUNK_SIZE - 1) >> 5;

                // Build new stipple that is replicated across word boundaries.
                replicatedSrc = new int[replicatedStride * sh];

                // Stipple bits are most significant bit first, so a row's leftmost pixel is bit 31
                // of word 0. With sw at most 32, only that word is read.
                for (int h = 0; h < sh; h++) {
                    // Replicate stipple across word boundaries.
                    int mask = (int) (((1L << sw) - 1) << (32 - sw));
                    int srcBits = (srcRawStorage[h * sstride] & mask);
                    int nBitsToReplicate = newWidth;
                    int srcOffset = h * replicatedStride;
                    int nBitsRemainingInWord = 32;
                    while (nBitsToReplicate > 0) {
                        // The long shift keeps all 32 bits while the word is still empty, and
                        // drops bits already placed further left.
                        replicatedSrc[srcOffset] |= ((srcBits & mask) & (int) ((1L << nBitsRemainingInWord) - 1));
                        int nBitsJustDone = Math.min(sw, nBitsRemainingInWord);
                        // The copy straddles a word. The bits that rotated round to the top go
                        // into the next word, and the count is advanced by a word. With 3 bits
                        // left and sw 5, 2 bits spill and 30 remain afterwards.
                        if (nBitsJustDone < sw) { // Span a word boundary.
                            srcOffset++;
                            int nLeadingBits = sw - nBitsJustDone;
                            int leadingBitMask = ((int) ((1L << nLeadingBits) - 1)) << (32 - nLeadingBits);
                            replicatedSrc[srcOffset] |= ((srcBits & mask) & leadingBitMask);
                            nBitsRemainingInWord += 32;
                        }

                        // Rotating right by sw moves the mask and the pattern to the pixel
                        // position of the next copy.
                        mask = Integer.rotateRight(mask, sw);
                        srcBits = Integer.rotateRight(srcBits, sw);
                        nBitsToReplicate -= sw;
                        nBitsRemainingInWord -= sw;
                        if (nBitsRemainingInWord == 0) {
                            srcOffset++;
                            nBitsRemainingInWord = 32;
                        }
                    }
                }
                // From here execute wraps at the replicated width. Because it is a multiple of the
                // old width, every pixel still maps to the same pattern bit.
                sw = newWidth;
            }
            finally {
                surfaceSrc.releaseDrawingSurface();
            }
        }
    }

    /**
     * Calculate the offset necessary to translate from
     * the destination origin (origin of GC's drawable) to the origin of the
     * surface.
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Translating an empty rectangle at the origin gives the drawable's origin in surface
        // coordinates.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(
                new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        this.surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The stride is divided by four to count 32-bit words. It is replaced by the
            // replicated stride when a replicated stipple exists.
            sstride = src.getStride() >> 2;
            srcRawStorage = (replicatedSrc == null) ? (int[]) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride; // In pixels.
            dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
            // The drawable origin in surface coordinates is added to every span before the
            // destination array is indexed.
            Point p = surfaceOwner.convertPointToSurface(new Point(0, 0));
            xBias = p.x;
            yBias = p.y;

            // Sentinels for an empty dirty box. dirtyX1 stays at MAX_VALUE only if no span touched
            // any clip box, and then nothing is dirtied.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Every span is tested against every clip box, so the iterator must be rewound before
            // each box.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                // Run the spans separately.
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
                        new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The dirty bounding box can cover gaps between clip boxes, so it is cut down to
                // the clip before it is reported.
                Region surfaceClip = surfaceOwner.convertRegionToSurface(this.compositeClip);
                dirtyArea.intersect(surfaceClip);
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        }
        finally {
            // Both surfaces are released even if the fill throws.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Given a single clip box, fill the spans into that box.
     * This is performance critical.
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            // The box's y2 and x2 are exclusive, and so is lastCol.
            if (row < box.getY1() || row >= box.getY2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();
            if (lastCol < box.getX1() || x >= box.getX2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }
            if (x < box.getX1()) {
                x = box.getX1();
            }

            if (lastCol > box.getX2()) {
                lastCol = box.getX2();
            }

            // Dirty bounds are tracked in surface coordinates; execute applies the bias itself.
            int biasRow = row + yBias;
            int biasCol = x + xBias;
            int biasLastCol = lastCol + xBias;

            // The dirty box is the union of the clipped spans in surface coordinates, with
            // exclusive x2 and y2.
            if (dirtyX1 > biasCol) {
                dirtyX1 = biasCol;
            }
            if (dirtyX2 < biasLastCol) {
                dirtyX2 = biasLastCol;
            }
            if (dirtyY1 > biasRow) {
                dirtyY1 = biasRow;
            }
            if (dirtyY2 <= biasRow) {
                dirtyY2 = biasRow + 1;
            }

            int width = lastCol - x;

            execute(x, row, width);

            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * Low level span fill.
     * Writes the foreground into every destination pixel whose stipple bit is set.
     */
    public void execute(int x, int y, int width) {
        // From here on, x and y are surface coordinates, the space patOriginInSrc is in.
        x += xBias;
        y += yBias;
        // Row of the stipple pattern for this span.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // The run stops at the stipple's right edge. The next pass recomputes the stipple
            // column for the advanced x.
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            // The destination holds one int per pixel, so its stride counts pixels.
            int pdst = y * dstride + x;

            // The source word holding the first bit. For example, column 37 is word 1 at bit
            // offset 5, so the first mask tested is 1 << 26.
            int srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5);

            // Bit offset within the first source word.
            // Using a convention where 'word' is 32 bits.
            int srcBitOff = xOriginInSrc & (CHUNK_SIZE - 1);
            int width1 = copyWidth;
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];

                if (srcWord == 0) {
                    // No stipple bits in this word, so skip the word.
                    int skip = CHUNK_SIZE - srcBitOff;
                    pdst += skip;
                    width1 -= skip;
                }
                else {
                    // Stops at the end of the source word or at the end of the run, whichever
                    // comes first.
                    for (int i = 1 << ((CHUNK_SIZE - 1) - srcBitOff); (i != 0)
                            && (width1 > 0); i >>>= 1, width1--) {
                        if ((srcWord & i) != 0) {
                            // A pixel whose stipple bit is clear keeps its old value.
                            dstRawStorage[pdst] = this.reducedXor; // Copy function.
                        }
                        pdst++;
                    }
                }
            }
            // Process a full word.
            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                if (srcWord == 0) {
                    // No stipple bits in this full word, so skip the word.
                    pdst += CHUNK_SIZE;
                }
                else {
                    for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                        if ((srcWord & i) != 0) {
                            dstRawStorage[pdst] = this.reducedXor; // Copy function.
                        }
                        pdst++;
                    }
                }
            }

            if (width1 > 0) {
                // The mask of the first bit not drawn. For example, width1 3 gives 1 << 28, so
                // bits 31, 30 and 29 are drawn.
                int lastChunkMask = 1 << ((CHUNK_SIZE - width1) - 1);
                int srcWord = srcRawStorage[srcOff];
                if (srcWord != 0) {
                    for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                        if ((srcWord & i) != 0) {
                            dstRawStorage[pdst] = this.reducedXor; // Copy function.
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

    static final int HIGH_ORDER_BIT = (1 << (CHUNK_SIZE - 1));
}
