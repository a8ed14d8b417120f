package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface1;

import com.meldavex.rx.xserver.ddx.javami.BitOperationMasks;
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
 * Fills spans on a one-bit-deep surface whose int words each hold 32 pixels. A set stipple bit
 * applies the reduced AND/XOR to that pixel; a clear bit leaves it alone.
 */
public class BitStippledSpanSet implements IGCOpsFillSpans {
    private static final int WORDMASK = 1;
    private static final int WORDSPERINT = 32;

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    private int[] srcRawStorage;
    private int reducedAnd;
    private int reducedXor;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    private int[]  reducedAndMask;
    private int[]  reducedXorMask;
    private int[]  otherAndMask;
    
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
        EnumSet.of( GCChangeAttributes.GCStipple,
        		    GCChangeAttributes.GCTileStipXOrigin,
        		    GCChangeAttributes.GCTileStipYOrigin );
    
	protected ISurfaceBuffer src;
	protected int sstride;  
	protected int dstride;  
	protected IHasSurface surfaceSrc;				// Source surface
	//  Size of the src/tile pixmap
	protected int sw;			
	protected int sh;
	protected Point patOriginInSrc;			// Contains the "mapping" of src into dst.  Indexes into src
	
	//  If this is not null, then it is a replicated tile.
    protected int[] replicatedSrc;
    protected int replicatedStride;

	final static int CHUNK_SIZE = 32;
	/**
	 * Bit 31. It is shifted with >>> so the sign bit does not smear as it moves right.
	 */
	final static int HIGH_ORDER_BIT = (int) 2147483648L;

    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    	reducedAnd = gc.getReducedAND();
        reducedXor = gc.getReducedXOR();
        compositeClip = gc.getBackedCompositeClip();
        // Only the low bit of the reduced values matters at depth one; it picks which mask table
        // is applied.
        reducedAndMask = (reducedAnd & 1) == 0 ? BitOperationMasks.ZERO_ARRAY : BitOperationMasks.SHIFTED_ONE_ARRAY;
        reducedXorMask = (reducedXor & 1) == 0 ? BitOperationMasks.ZERO_ARRAY : BitOperationMasks.SHIFTED_ONE_ARRAY;
        otherAndMask = BitOperationMasks.INVERSE_SHIFTED_ONE_ARRAY;

        // Stipple data is rebuilt only on first use or when the stipple or its origin changes.
        // Clearing replicatedSrc makes fillSpans read the pixmap storage directly.
        if (surfaceSrc == null || Enumerations.containsAny( stateChanges, BitStippledSpanSet.STIPPLE_FILL_SET )) {
        	//  First time through, or the stipple or its origin changed
        	replicatedSrc = null;
        	
            Pixmap pixmap = gc.getStipplePixmap();
            // A stipple pixmap is required here; the assert only checks this when assertions are
            // enabled.
            assert pixmap != null;
            
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            
            surfaceSrc = pixmap.getDDXDrawable();
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // The pattern origin is moved into surface space so it lines up with surface-space
            // span coordinates in execute.
            patOriginInSrc = new Point( gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }
    
    private Point getDstOriginToSurfaceOffset(GC gc) {
        Drawable drawable = gc.getDrawable();
        XRectangle dstBorderOffset = drawable.translateAndConvertToSurface( new XRectangle(0,0,0,0), gc );
        return new Point( dstBorderOffset.getX(), dstBorderOffset.getY());
   }

    /**
     * Requires a prior validate, because surfaceSrc is set there.
     */
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted ) {    	
    	surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceSrc.acquireDrawingSurface();
        	src = surfaceSrc.getBuffer();

            // For example, a 64-byte row gives a stride of 16 int words.
            sstride = src.getStride() >> 2;	//	Byte stride to int words

            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null ) {
            	// replicatedStride is used as is, so it must already count int words.
            	sstride = replicatedStride;
            }
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();

            //  Destination is indexed by pixel (bit), so use the pixel stride.
            dstride = dstPixelStride;
            dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        	
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            for(Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter( new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2) );
                dirtyArea.intersect( surfaceOwner.convertRegionToSurface( compositeClip) );
                surfaceOwner.dirtyRegion( dirtyArea );
            }
        } finally {
            // Both surfaces are released even if filling throws.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
	}

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while(spanIterator.isCurrentSpanValid()) {
            int y = spanIterator.getY();
            if (y >= box.getY1() && y < box.getY2()) {
                int x1 = spanIterator.getX();
                int x2 = x1 + spanIterator.getWidth();
                if (x2 >= box.getX1() && x1 < box.getX2()) {
                    if (x1 < box.getX1()) {
                        x1 = box.getX1();
                    }
                    if (x2 > box.getX2()) {
                        x2 = box.getX2();
                    }
                    y += yBias;
                    x1 += xBias;
                    x2 += xBias;
                    if (dirtyX1 > x1) {
                        dirtyX1 = x1;
                    }
                    if (dirtyX2 < x2) {
                        dirtyX2 = x2;
                    }
                    if (dirtyY1 > y) {
                        dirtyY1 = y;
                    }
                    if (dirtyY2 <= y) {
                        dirtyY2 = y + 1;
                    }
                    int w = x2 - x1;
                    
                    // execute applies the bias itself, so pass the unbiased position
                    execute( x1 - xBias, y - yBias, w );
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

	/**
	 * Applies the stipple to a span of width pixels starting at x,y.
	 */
	public void execute( int x, int y, int width) {
    	int word = 0x0;
		
	    x += xBias;
	    y += yBias;

	    //  To pixel width offset in src of logically mapped tile
	    int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
	    
	    // Each pass copies at most to the end of the pattern row, then wraps. For example, with sw
	    // = 16, a start column of 10 and width = 20, the first pass copies 6 pixels and the next
	    // copies 14 from column 0.
	    while ( width > 0 ) {
	    	//  To pixel width offset in src of logically mapped tile and amount to copy
	    	//  for this pass.
	    	int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
	    	// The distance to the row end is the longest run that keeps reading consecutive source
	    	// bits.
	    	int copyWidth = Math.min( width, sw - xOriginInSrc );
	    	int w = copyWidth;
	    	
	    	int pdst = y * dstride + x;
	    	//  Word offset of the pattern pixel in the source
	    	int srcOff = (yOriginInSrc * sstride ) + (xOriginInSrc >> 5);
		    // Source bits run from most significant to least significant, left to right, so bit
		    // offset 0 is the high-order bit.
		    int bitOff = xOriginInSrc & 0x1F;

		    /*	bitOff test
		     *  If the bit offset is > 0, then it must be brought in to alignment
		     *  so that we can process the bits for this word in the appropriate order.
		     */
		    if ( bitOff > 0 ) {
		    	word = srcRawStorage[srcOff++];
		    	if (word == 0) {
		    		//  Since the initial word was zero, then we don't have to do any work, but
		    		//  advance the pixel counter.
		    		int skip = 32 - bitOff;
		    		pdst += skip;
		    		w -= skip;
		    	} else {
		    		// This covers the rest of the first word, 32 - bitOff bits or fewer if w runs
		    		// out. For example, bitOff = 5 starts at bit 26 and covers up to 27 pixels.
		    		for (int bit2 = HIGH_ORDER_BIT >>> bitOff;
		    			 bit2 != 0 && w > 0;
		    			 bit2 >>>= 1, w--) {
		    			if ((word & bit2) != 0) {
		    				final int dindex = pdst >> 5;
		    				int bindex = pdst & 0x1F;
		    	            // Java precedence makes this (dst & (andMask | otherAndMask)) ^
		    	            // xorMask. The tables are indexed by the pixel's bit position within
		    	            // its word.
		    	            dstRawStorage[dindex] = dstRawStorage[dindex] & (reducedAndMask[bindex] | otherAndMask[bindex]) ^ reducedXorMask[bindex];
		    			}
		    			++pdst;
			
		    		}
		    	}
		    }

		    // Each full source word covers 32 destination pixels.
		    while (w >= CHUNK_SIZE) {
		    	// Proc the bits
		    	w -= CHUNK_SIZE;
		    	word = srcRawStorage[srcOff++];

		    	//  Optimization for skipping empty words over populated words.
		    	if (word == 0) {
		    		pdst += CHUNK_SIZE;
		    		continue;
		    	}
		    	
		    	for (int bit2 = HIGH_ORDER_BIT; bit2 != 0; bit2 >>>= 1) {
			    	if ((word & bit2) != 0) {
			    		int dindex = pdst >> 5;
			    		int bindex = pdst & 0x1F;
			    		dstRawStorage[dindex] = dstRawStorage[dindex] & (reducedAndMask[bindex] | otherAndMask[bindex]) ^ reducedXorMask[bindex];
			    	}
			     	++pdst;
			    }
		    }
		    
		    if (w > 0) {
		    	// Proc the bits  
		    	//  Create a mask to capture the remaining bits that need to be proc'ed.
		    	int lmask = 1 << (32-w-1);

		    	// srcOff is not advanced because this is the last word read in this pass.
		    	word = srcRawStorage[srcOff];
		    	
		    	if (word != 0x0)
				    for (int bit2 = HIGH_ORDER_BIT; bit2 != lmask; bit2 >>>= 1 ) {
				    	if ((word & bit2) != 0) {
				    		int dindex = pdst >> 5;
				    		int bindex = pdst & 0x1F;
				    		dstRawStorage[dindex] = dstRawStorage[dindex] & (reducedAndMask[bindex] | otherAndMask[bindex]) ^ reducedXorMask[bindex];
				    	}
				     	++pdst;
				    }
		    }
		    //  Roll forward.
		    width -= copyWidth;
		    x += copyWidth;
		}
	}
}
