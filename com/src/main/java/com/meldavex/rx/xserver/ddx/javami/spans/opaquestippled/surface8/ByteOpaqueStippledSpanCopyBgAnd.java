/*
 * Fills spans on an 8-bit destination through an opaque stipple. Destination bytes under set
 * stipple bits are overwritten with the GC's reduced XOR value, and bytes under clear bits are
 * ANDed with its reduced background AND value. validate must be called before fillSpans. It caches
 * the reduced values and the composite clip, and it reloads the stipple pixmap and its
 * surface-space origin when they change. fillSpans acquires both surfaces and runs
 * fillClippedSpans for every clip box over the rewound spans, which clips each span and calls
 * execute. Afterwards it reports the touched rectangle as dirty and releases the surfaces.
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

public class ByteOpaqueStippledSpanCopyBgAnd implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    /**
     * Serves as the destination row length in execute: pixel (x, y) lives at y * dstride + x, one
     * byte per pixel.
     */
    private int dstPixelStride;
    private byte[] dstRawStorage;
    private int[] srcRawStorage;
    /**
     * Byte-truncated reduced values: reducedXor is stored under set stipple bits, and reducedBgAnd
     * is ANDed into bytes under clear bits.
     */
    private byte reducedXor;
    private byte reducedBgAnd;

    /**
     * Drawable-to-surface offset added to every span coordinate before drawing and dirty tracking.
     */
    private int xBias;
    private int yBias;

    /**
     * Surface-space bounding box of drawn pixels with exclusive right and bottom edges; the
     * sentinel reset in fillSpans lets a MAX_VALUE check detect that nothing was drawn.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    /**
     * A change to any of these attributes forces validate to reload the stipple and recompute its
     * origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
        EnumSet.of(
            GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin
        )
    ;

    protected ISurfaceBuffer src;
    /**
     * Stipple row length counted in ints (byte stride shifted right by two), replaced by
     * replicatedStride when replicatedSrc is in use.
     */
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw;
    protected int sh;
    /**
     * Stipple origin in surface coordinates, against which execute measures each pixel to choose
     * its stipple bit.
     */
    protected Point patOriginInSrc;
    /**
     * If non-null, fillSpans takes stipple bits from this array with replicatedStride rather than
     * from the pixmap; reloading the stipple in validate clears it.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    /**
     * Number of stipple bits per int word. The most significant bit holds the leftmost pixel,
     * which HIGH_ORDER_BIT masks.
     */
    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = Integer.MIN_VALUE;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // The reduced values and the clip are refreshed on every validate; the stipple itself
        // stays cached.
        reducedXor = (byte) gc.getReducedXOR();
        reducedBgAnd = (byte) gc.getReducedBgAND();
        //validate the composite clip
        compositeClip = gc.getBackedCompositeClip();

        //
        // if the pattern has changed, replicatedSrc is dropped and the stipple
        // is reloaded
        //
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // surfaceSrc is null before the first load, so the first validate always fetches the
            // stipple; later calls fetch it only on stipple or origin changes.
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap!=null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            //
            // derive offset of pixmap coordinates in drawable coordinates.
            // we only need this when tiling width < current width, but we don't worry about that
            // here.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // Example: a tile-stipple origin of (3, 4) on a drawable whose (0, 0) maps to surface
            // (100, 50) gives patOriginInSrc (103, 54).
            patOriginInSrc = new Point(
                    gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y
            );
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            //initialize the src surface
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStride() >> 2;
            srcRawStorage = (null==replicatedSrc) ? ((int[])src.getRawStorage()) : replicatedSrc;
            if (null != replicatedSrc)
                sstride = replicatedStride;

            //initialize the dst surface
            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;

            dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
            // The surface position of the drawable origin is the bias applied to all span
            // coordinates.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // The span list is rewound and fully re-walked for each clip box, so a span crossing
            // several boxes is drawn piecewise, once per box.
            for(Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // Runs only if some span was drawn. Intersecting with the clip keeps gaps between clip
            // boxes inside the bounding box out of the dirty region.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea =
                    RegionFactory.getInstance()
                        .createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2)
                );
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // The finally block releases both surfaces even if drawing fails.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box){
        for(;spanIterator.isCurrentSpanValid();spanIterator.advanceToNextSpan()){
            int row  = spanIterator.getY();
            // Rows must lie in [Y1, Y2), and columns are clamped to [X1, X2). Example: x=5 with
            // width 10 against a box with X1=8 and X2=12 yields x=8, lastCol=12, width 4.
            if(row >= box.getY1() && row < box.getY2()){
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                if(lastCol >= box.getX1() && x < box.getX2()){
                    if(x < box.getX1()){
                        x = box.getX1();
                    }
                    if(lastCol > box.getX2()){
                        lastCol = box.getX2();
                    }
                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;

                    if(dirtyX1 > biasCol){
                        dirtyX1 = biasCol;
                    }
                    if(dirtyX2 < biasLastCol){
                        dirtyX2 = biasLastCol;
                    }
                    if(dirtyY1 > biasRow){
                        dirtyY1 = biasRow;
                    }
                    // Because the bottom edge is exclusive, dirtyY2 grows to one past the lowest
                    // drawn row.
                    if(dirtyY2 <= biasRow){
                        dirtyY2 = biasRow+1;
                    }
                    int width = lastCol - x;

                    execute(x, row, width);
                }
            }
        }
    }

    /**
     * Fills one span of the given width starting at (x, y) with the stipple:
     * pixels under set stipple bits are replaced by the XOR value, the others
     * are ANDed with the background value.
     */
    public void execute(int x, int y, int width)
    {
        int     srcOff, pdst;
        int     dstRow;
        int     xoff, yoff, px;
        int     copyWidth;
        int     w, m;

        // From this point, x and y are in surface coordinates, like patOriginInSrc and the
        // destination array.
        x += xBias;
        y += yBias;
        // One stipple row serves the whole span; only the column offset changes as x moves right.
        yoff = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0){
            xoff = GC.computeOffset(x, patOriginInSrc.x, sw);
            // A pass never crosses the stipple's right edge. Example: sw=16, xoff=10 and width=20
            // draw 6 pixels first, then xoff is recomputed for the advanced x and the other 14
            // follow.
            px = sw - xoff;
            copyWidth = Math.min(width, px);

            int out = copyWidth;
            dstRow = (y * dstride);
            pdst = dstRow + x;

            // Select the int word containing stipple bit xoff; px is the bit's distance from the
            // most significant bit. Example: xoff=37 gives word 1 with px=5.
            srcOff = (yoff * sstride) + (xoff >> 5);
            px = xoff & 0x1f;
            if (px > 0){
                //copy leading bits
                m = ByteOpaqueStippledSpanCopyBgAnd.HIGH_ORDER_BIT >>> px;

                w = srcRawStorage[srcOff++];

                // Uses bits px to 31 of the first word and ends sooner if the span is shorter;
                // px=5 allows up to 27 pixels.
                for(;0 != m && out>0;m >>>= 1, pdst++, out--){
                    if(0 != (w & m)){
                        dstRawStorage[pdst] = reducedXor;
                    } else{
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                }
            }

            // Each full word covers 32 pixels, using every bit.
            while (out >= ByteOpaqueStippledSpanCopyBgAnd.CHUNK_SIZE){
                out -= ByteOpaqueStippledSpanCopyBgAnd.CHUNK_SIZE;
                w = srcRawStorage[srcOff++];
                for(m=ByteOpaqueStippledSpanCopyBgAnd.HIGH_ORDER_BIT;0 != m;m >>>= 1, pdst++){
                    if(0 != (w & m)){
                        dstRawStorage[pdst] = reducedXor;
                    } else{
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                }
            }
            if (out > 0){
                // stop at the first bit past the remaining pixels
                int lastChunkMask = 1 << (ByteOpaqueStippledSpanCopyBgAnd.CHUNK_SIZE-out-1);

                // Starting at the high bit, the tail loop stops when m equals 1 << (31 - out),
                // which uses exactly out bits. Example: out=3 handles bits 31, 30 and 29 and halts
                // at bit 28.
                w = srcRawStorage[srcOff];

                for(m = ByteOpaqueStippledSpanCopyBgAnd.HIGH_ORDER_BIT;m != lastChunkMask;m >>>= 1,pdst++){
                    if(0 != (w & m)){
                        dstRawStorage[pdst] = reducedXor;
                    } else{
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                }
            }
            // Advance past this pass; the loop repeats at the new x until no width remains.
            width -= copyWidth;
            x += copyWidth;
        }
    }

}
