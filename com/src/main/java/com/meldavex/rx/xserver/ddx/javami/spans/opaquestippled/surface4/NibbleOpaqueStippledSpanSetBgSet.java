/*
 * Fills spans with an opaque stipple on a surface that packs eight 4-bit pixels into each int, the
 * first pixel in the high nibble. Each pixel is ANDed and then XORed with the foreground reduced
 * values where the stipple bit is set, and with the background values where it is clear. validate
 * reads those values from the GC and expands them into per-nibble masks, and caches the clip, the
 * stipple source and the pattern origin. fillSpans locks both surfaces, paints the span list once
 * per clip box and reports the touched bounding box as dirty. execute reads the stipple one bit
 * per pixel, most-significant bit first.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface4;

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

public class NibbleOpaqueStippledSpanSetBgSet implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    /**
     * Stipple bitmap as ints, one bit per pixel and sstride ints per row. It is set on every
     * fillSpans call.
     */
    private int[] srcRawStorage ;

    private int reducedAnd;
    private int reducedXor;
    private int reducedBgAnd;
    private int reducedBgXor;
    private int xBias;
    private int yBias;
    /**
     * Bounds of the pixels painted in the current fillSpans call, in surface coordinates. X2 and
     * Y2 are exclusive.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    /**
     * Each array has eight entries, indexed by pixel position within an int (pdst & 7), and is
     * rebuilt by every validate call.
     */
    private int[] reducedAndMask;
    private int[] reducedXorMask;
    private int[] reducedBgAndMask;
    private int[] reducedBgXorMask;
    private int[] otherAndMask;


    private static final int WORDMASK = 15;
    private static final int WORDSPERINT = 8;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of (
             GCChangeAttributes.GCStipple,
             GCChangeAttributes.GCTileStipXOrigin,
             GCChangeAttributes.GCTileStipYOrigin
    );

    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw;
    protected int sh;

    protected Point patOriginInSrc;
    protected int[] replicatedSrc;
    protected int replicatedStride;

    static final int CHUNK_SIZE = 32;

    static final int HIGH_ORDER_BIT = 0x80000000;

    public NibbleOpaqueStippledSpanSetBgSet() {
    }

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = gc.getReducedAND();
        reducedXor = gc.getReducedXOR();
        reducedBgAnd = gc.getReducedBgAND();
        reducedBgXor = gc.getReducedBgXOR();
        compositeClip = gc.getBackedCompositeClip();

        // Per-nibble masks: the low 4 bits of each value shifted into each of
        // the 8 nibble positions of an int, first pixel in the high nibble.
        reducedAndMask = new int[8];
        reducedXorMask = new int[8];
        reducedBgAndMask = new int[8];
        reducedBgXorMask = new int[8];
        otherAndMask = new int[8];

        for (int i = 0; i < 8; i++)
        {
            // Position i sits (7-i)*4 bits up: entry 0 fills bits 28 to 31 and entry 7 fills bits
            // 0 to 3. Only the low nibble of each reduced value is kept.
            reducedAndMask[i] = (reducedAnd & 0xf) << ((7-i) << 2);
            reducedXorMask[i] = (reducedXor & 0xf) << ((7-i) << 2);
            reducedBgAndMask[i] = (reducedBgAnd & 0xf) << ((7-i) << 2);
            reducedBgXorMask[i] = (reducedBgXor & 0xf) << ((7-i) << 2);
            // otherAndMask keeps every nibble except position i, so OR-ing it into an AND mask
            // leaves the neighbouring pixels unchanged.
            otherAndMask[i] = ~(0xf << ((7-i) << 2));
        }

        // The reduced values and clip are refreshed on every call, but the stipple source only on
        // first use or after a stipple or origin change.
        if((surfaceSrc == null) || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Stipple or its origin changed: pick up the new pattern source
            replicatedSrc = null;

            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            Point patternShift = getDstOriginToSurfaceOffset(gc);

            // The origin is moved into surface coordinates to match the biased x and y that
            // execute uses.
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }

    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The byte stride is divided by 4 because the stipple is read as ints.
            sstride = src.getStride() >> 2;

            // If replicatedSrc is present, it is read instead of the pixmap storage, together with
            // its own stride, replicatedStride.
            srcRawStorage = (replicatedSrc == null) ? (int[])src.getRawStorage() : replicatedSrc;

            if(replicatedSrc != null)
                sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (int[])surfaceBuffer.getRawStorage();

            // Drawable origin within its surface, added to every span so that writes and dirty
            // bounds use surface coordinates.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // If these sentinels are left unchanged, no span hit the clip and nothing is reported
            // dirty.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // The iterator is rewound for every clip box, so all spans are tested against each box
            // in turn.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }
            // The reported area is the bounding box cut down to the clip in surface coordinates.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // The finally block releases the source and the destination surfaces whatever happens
            // during painting.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(final SpanIterator spanIterator, Box box) {
        int x, y, lastCol, width,
            biasRow, biasCol, biasLastCol;

        while (spanIterator.isCurrentSpanValid()) {
            y = spanIterator.getY();

            if ((y >= box.getY1()) && (y < box.getY2())) {
                x = spanIterator.getX();
                lastCol = x + spanIterator.getWidth();

                // The span is clipped to the box's half-open x range. For example, x=2, width 20
                // against box x 4..10 gives x=4, lastCol=10, width=6.
                if ((lastCol >= box.getX1()) && (x < box.getX2())) {
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }
                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }

                    biasRow = y + yBias;
                    biasCol = x + xBias;
                    biasLastCol = lastCol + xBias;

                    if (dirtyX1 > biasCol) dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
                    if (dirtyY1 > biasRow) dirtyY1 = biasRow;
                    // Y2 is one past the lowest row painted.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

                    width = lastCol - x;

                    execute(x, y, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }


    public void execute(int x, int y, int width)
    {
        int yOriginInSrc,	/* Stipple row used for this span */
		base, 			/* Stipple column of the current pixel */
		pwidth;             /* Pixels painted before the stipple wraps */

        int PrivNh;

	// convert to surface coordinates

        x += xBias;
        y += yBias;

        PrivNh = sh;
        // The stipple row is fixed for the whole span, so it is looked up once.
        yOriginInSrc = GC.computeOffset (y, patOriginInSrc.y, PrivNh);

	while (width > 0)
	{
            base = GC.computeOffset (x, patOriginInSrc.x, sw);
	    // The run stops at the stipple's right edge. With sw=32, base=30 and width=5, the first
	    // pass paints 2 pixels and the loop continues with x moved on by 2.
	    pwidth = Math.min (width, sw - base);

	    int pdst;
	    int srcOff;
	    int srcBitOff;
	    int srcWord;
	    int width1;


	    // pdst counts pixels, not ints. The int index and nibble slot are split off at each write.
	    pdst = y * dstride + x;

	    // The column's bit lives in int base >> 5 of the row, at bit base & 0x1f counted from the
	    // top.
	    srcOff = (yOriginInSrc * sstride + (base >> 5));
	    srcBitOff = base & 0x1f;

	    width1 = pwidth;
	    // Leading partial word, used when the run starts mid-int in the stipple.
	    if (srcBitOff > 0)
	    {
		srcWord = srcRawStorage[srcOff++];
		for (int i = 1 << (31-srcBitOff); i != 0 && width1>0; i = i >>> 1, width1--)
		{
		    if((srcWord & i) != 0)
		    {
			// pdst >> 3 selects the int holding the pixel and pdst & 7 selects its nibble. For
			// example, pdst=13 gives int 1, nibble 5, which is bits 8 to 11.
			int dindex=pdst >> 3;
			int bindex=pdst & 7;
			// ANDs only the target nibble with the foreground AND value and XORs it with the
			// foreground XOR value. The other seven nibbles pass through unchanged because
			// otherAndMask keeps them and the XOR mask is zero there.
			dstRawStorage[dindex] =
				(dstRawStorage[dindex] & 
				(reducedAndMask[bindex] |
				otherAndMask[bindex])) ^
					reducedXorMask[bindex];
		    }
		    else
		    {
			int dindex=pdst >> 3;
			int bindex=pdst & 7;
			// Same masked update, using the background AND and XOR values for a clear stipple bit.
			dstRawStorage[dindex] =
				(dstRawStorage[dindex] & 
				(reducedBgAndMask[bindex] |
				otherAndMask[bindex])) ^
					reducedBgXorMask[bindex];
		    }
		    pdst++;
		}
	    }

	    // Full stipple words, 32 pixels each, taken from the top bit down.
	    while (width1 >= 32)
	    {
		width1 -= 32;
		srcWord = srcRawStorage[srcOff++];
		for (int i = HIGH_ORDER_BIT; i != 0; i = i >>> 1)
		{
		    if((srcWord & i) != 0)
		    {
			int dindex=pdst >> 3;
			int bindex=pdst & 7;
			dstRawStorage[dindex] =
				(dstRawStorage[dindex] & 
				(reducedAndMask[bindex] |
				otherAndMask[bindex])) ^
					reducedXorMask[bindex];
		    }
		    else
		    {
			int dindex=pdst >> 3;
			int bindex=pdst & 7;
			dstRawStorage[dindex] =
				(dstRawStorage[dindex] & 
				(reducedBgAndMask[bindex] |
				otherAndMask[bindex])) ^
					reducedBgXorMask[bindex];
		    }
		    pdst++;
		}
	    }
	    if (width1 > 0)
	    {
		// The tail uses the top width1 bits of the next word. The loop ends when i reaches bit
		// 31-width1, so width1=3 paints bits 31, 30 and 29.
		int lastChunkMask = 1 << (31-width1);
		srcWord = srcRawStorage[srcOff];
		for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i = i >>> 1)
		{
		    if((srcWord & i) != 0)
		    {
			int dindex=pdst >> 3;
			int bindex=pdst & 7;
			dstRawStorage[dindex] =
				(dstRawStorage[dindex] & 
				(reducedAndMask[bindex] |
				otherAndMask[bindex])) ^
					reducedXorMask[bindex];
		    }
		    else
		    {
			int dindex=pdst >> 3;
			int bindex=pdst & 7;
			dstRawStorage[dindex] =
				(dstRawStorage[dindex] & 
				(reducedBgAndMask[bindex] |
				otherAndMask[bindex])) ^
					reducedBgXorMask[bindex];
		    }
		    pdst++;
		}
	    }
	    // Moves on past the painted run. The next pass recomputes base, which wraps to the
	    // stipple's start.
	    width -= pwidth;
	    x += pwidth;
	}
    }

}
