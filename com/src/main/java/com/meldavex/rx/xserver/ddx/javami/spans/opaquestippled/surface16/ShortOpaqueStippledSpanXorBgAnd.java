/*
 * Fills horizontal spans on a 16-bit surface through an opaque stipple, XORing pixels under set
 * bits and ANDing those under clear bits. validate has to be called before fillSpans. It stores
 * the GC's reduced values and composite clip, and it reloads the stipple pixmap, its dimensions
 * and the pattern origin in surface space whenever the stipple or its origin changes. fillSpans
 * locks source and destination, runs every span against each clip box in turn through
 * fillClippedSpans, and passes the clipped pieces to execute. execute consumes stipple bits word
 * by word. The bounding box of touched pixels, intersected with the clip, is finally marked dirty
 * on the destination.
 */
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
 * Fills opaque-stippled spans on a 16-bit surface.
 * Foreground pixels become dst ^ reducedXor, background pixels become dst & reducedBgAnd.
 */
public class ShortOpaqueStippledSpanXorBgAnd implements IGCOpsFillSpans {
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;

	/**
	 * Locked source and destination arrays, only meaningful while fillSpans holds both surfaces;
	 * each source int carries 32 stipple bits, leftmost pixel in the top bit.
	 */
	private short[] dstRawStorage;
	private int[] srcRawStorage;
	private short reducedXor;
	private short reducedBgAnd;
	
	/**
	 * Drawable-to-surface translation applied to every span in execute.
	 */
	private int xBias, yBias;
	/**
	 * Surface-space extent of written pixels in the current fillSpans call; X2 and Y2 are one past
	 * the last pixel.
	 */
	private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;
	private Region compositeClip;
	
    /**
     * Changes to any of these attributes invalidate the cached stipple state in validate.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    @Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    	// Read on every validate regardless of what changed; each cast keeps one 16-bit pixel
    	// value.
    	reducedXor = (short)gc.getReducedXOR();
    	reducedBgAnd = (short)gc.getReducedBgAND();
    	
		compositeClip = gc.getBackedCompositeClip();
		// Stipple data is loaded on first validate or when the stipple or its origin changed;
		// replicatedSrc is reset so fillSpans falls back to the pixmap storage.
		if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
			replicatedSrc = null;
			Pixmap pixmap = gc.getStipplePixmap();
			
			assert pixmap != null;
			
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            
			Point patternShift = getDstOriginToSurfaceOffset(gc);
            // Tile origin shifted into surface space to line up with the biased coordinates used
            // in execute.
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
		}
	}
    
    /**
     * Since the actual surface buffer we retrieve may have a different origin from the drawable (for example when we're
     * drawing into a window), we need to remap the dstOrigin from drawable coordinates to surface buffer
     * coordinates.
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
    	// Translate from gcOrigin to surface coordinates.. the difference is the tileOrigin offset from dstOrigin.
    	XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0),gc);
    	return new Point(dstBorderOffset.getX(),dstBorderOffset.getY());
    }

	@Override
	public void fillSpans(Drawable pDraw, 
			SpanIterator spanIterator, boolean fSorted) {
		surfaceOwner = pDraw.getDDXDrawable();

		try {
			surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The source stride shifted right by two gives the row step used into the int array;
            // when replicatedSrc is set, its own stride is used instead.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? 
                            (int[])src.getRawStorage() : replicatedSrc;
         	if (replicatedSrc != null) {
         		sstride = replicatedStride; 
         	}

            surfaceOwner.acquireDrawingSurface();
        	surfaceBuffer = surfaceOwner.getBuffer();
        	dstPixelStride = surfaceBuffer.getPixelStride();
        	dstride = dstPixelStride;
        	dstRawStorage = (short[]) surfaceBuffer.getRawStorage();
        	
			// Translating the point (0,0) yields the bias between drawable and surface
			// coordinates.
			Point p = surfaceOwner.convertPointToSurface(new Point());
			
			xBias = p.x;
			yBias = p.y;
	
			// Extreme starting values make the first drawn span set the box; X1 left at MAX_VALUE
			// signals nothing was drawn.
			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;
					
			// Spans are rewound and replayed for each clip box, so a span crossing several boxes
			// is drawn piece by piece.
			for (Box box: this.compositeClip) {
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}
			
			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter( new Box (dirtyX1,dirtyY1,dirtyX2,dirtyY2));
				// Clip boxes may leave holes inside the bounding box, so it is intersected with
				// the clip first.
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
		while (spanIterator.isCurrentSpanValid()) {
			int row = spanIterator.getY();
			
			if (row >= box.getY1() && row < box.getY2()) {
	
				int x = spanIterator.getX();
				int width = spanIterator.getWidth();

				int lastCol = x + width;
				
				// Clamping keeps only the span's overlap with the box; e.g. x 20 width 30 in a box
				// from 0 to 40 becomes x 20, lastCol 40, width 20.
				if (lastCol >= box.getX1() && x < box.getX2()) {
					if (x < box.getX1())
						x = box.getX1();
					if (lastCol > box.getX2())
						lastCol = box.getX2();

					// biasCol, biasRow are the span coords translated into surface coords.
					int biasRow = row + yBias;
					int biasCol = x + xBias;
					int biasLastCol = lastCol + xBias;

					if (dirtyX1 > biasCol) 
						dirtyX1 = biasCol;
					if (dirtyX2 < biasLastCol) 
						dirtyX2 = biasLastCol;
					if (dirtyY1 > biasRow) 
						dirtyY1 = biasRow;
					// Rows are one pixel high, hence the exclusive bottom at biasRow + 1.
					if (dirtyY2 <= biasRow)
						dirtyY2 = biasRow + 1;
					
					width = lastCol - x;
					execute(x, row, width);
				}
				
			}
			
			spanIterator.advanceToNextSpan();
		}
	}
	
	protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    
	protected IHasSurface surfaceSrc;
    protected int sw;
    protected int sh;
    
    protected Point patOriginInSrc;

	protected int [] replicatedSrc;
	protected int replicatedStride;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    ////////////////////////////////////////////////////////////////////
    // Implementation

    public void execute(int x, int y, int width) {
        int srcOff;             /* offset to next full word of src bits */
        int pdst;               /* pointer into dst */
        int srcWhole;           /* next full word of src bits */
        int bitXInSrc, bitYInSrc;
        int xRemaining;
        int dy;

        int srcBitOff;
        int width1;
        int lastChunkMask;
        int bit;

                        // normalize destination

        x += xBias;
        y += yBias;
        
        dy = y;
        
        // One stipple row serves the whole span, computed once from dy, the pattern origin y and
        // height sh.
        bitYInSrc = GC.computeOffset(dy, patOriginInSrc.y, sh);
        while (width > 0) {
            // Each pass runs to the end of the current stipple row at most; after x advances the
            // column is recomputed so the pattern repeats.
            bitXInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            
            /* First chunk. */
            xRemaining = Math.min(width, sw - bitXInSrc);
      	    // pdst is a pixel index using the pixel stride; bitXInSrc 70 gives word offset 2 and
      	    // srcBitOff 6 within that word.
      	    pdst = dy * dstride + x;
    		srcOff = bitYInSrc * sstride + (bitXInSrc >> 5);
        	srcBitOff = bitXInSrc & 0x1F;

        	width1 = xRemaining;

            // A start inside a word is handled pixel by pixel until the word ends or width runs
            // out; srcBitOff 6 begins at mask 1 << 25, covering up to 26 pixels.
            if (srcBitOff > 0) {
        		srcWhole = srcRawStorage[srcOff++];
        		bit = 1 << (31 - srcBitOff);
		
        		while (bit != 0 && width1 > 0) {
        			// Set bits XOR the pixel with reducedXor; clear bits AND it with reducedBgAnd.
        			if ((srcWhole & bit) != 0)
        				dstRawStorage[pdst] ^= reducedXor;
        			else 
        				dstRawStorage[pdst] &= reducedBgAnd;
        			pdst++;
        			bit = bit >>> 1;
        			width1--;
        		}
            }

            /* Now do the whole chunks. */
            while (width1 >= CHUNK_SIZE) {
        		// Every whole word fills exactly 32 pixels, top bit first.
        		width1 -= CHUNK_SIZE;
        		srcWhole = srcRawStorage[srcOff++];
        		bit = 0x80000000;
        		while (bit != 0) {
        			if ((srcWhole & bit) != 0)
        				dstRawStorage[pdst] ^= reducedXor;
        			else 
        				dstRawStorage[pdst] &= reducedBgAnd;
        			pdst++;
        			bit = bit >>> 1;
        		}
            }

            /* Last partial chunk. */
            if (width1 > 0) {
        		// The loop stops at lastChunkMask, the bit after the last one needed; width1 3
        		// gives 1 << 28, drawing bits 31 to 29.
        		lastChunkMask = 1 << (CHUNK_SIZE - width1 - 1);
        		srcWhole = srcRawStorage[srcOff];
        		bit = 0x80000000;
        		while (bit != lastChunkMask) {
        			if ((srcWhole & bit) != 0)
        				dstRawStorage[pdst] ^= reducedXor;
        			else 
        				dstRawStorage[pdst] &= reducedBgAnd;
        			pdst++;
        			bit = bit >>> 1;
        		}
            }

            // Move past the pixels drawn from this stipple row and start a new pass.
            width -= xRemaining;
            x += xRemaining;
        }
    }
}
