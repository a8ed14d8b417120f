/*
 * Fills spans of a 16-bit destination (a short[] buffer) with an opaque stipple whose bits are
 * packed 32 to an int. Where a bit is set, reducedXor is ORed into the pixel; where a bit is
 * clear, the pixel is ANDed with reducedBgAnd and then XORed with reducedBgXor. validate must run
 * first: it caches the GC's reduced values and composite clip, and reloads the stipple pixmap, its
 * size and a shifted pattern origin when none is loaded or the stipple or its origin changed.
 * fillSpans acquires both surfaces and passes the spans once per clip box to fillClippedSpans,
 * which clips each span and hands the piece to execute; it then dirties the touched bounding box,
 * cut to the clip.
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

public class ShortOpaqueStippledSpanOrBgSet implements IGCOpsFillSpans
{
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	/**
	 * Destination pixels, one short each, addressed as row * dstride + column in surface
	 * coordinates.
	 */
	private short[] dstRawStorage;
	/**
	 * Stipple rows of sstride ints, read from the most significant bit down, taken from the pixmap
	 * buffer or from replicatedSrc when that is set.
	 */
	private int[] srcRawStorage;
	private short reducedXor;
	private short reducedBgAnd;
	private short reducedBgXor;
	/**
	 * xBias and yBias turn drawable coordinates into surface coordinates; fillSpans sets them from
	 * where the drawable's origin lands on the surface.
	 */
	private int xBias;
	private int yBias;
	/**
	 * Bounding box of drawn pixels in surface coordinates, with X2 and Y2 exclusive; X1 left at
	 * Integer.MAX_VALUE means nothing was drawn.
	 */
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	private Region compositeClip;
	
    @Override
	public void validate( GC gc, Set<GCChangeAttributes> stateChanges )
	{
		// Casting to short keeps only the low 16 bits, the width of one destination pixel.
		reducedXor = ( short )gc.getReducedXOR();	
		reducedBgAnd = ( short )gc.getReducedBgAND();
		reducedBgXor = ( short )gc.getReducedBgXOR();
		compositeClip = gc.getBackedCompositeClip();
		if ( ( surfaceSrc == null ) || Enumerations.containsAny( stateChanges, STIPPLE_FILL_SET ) ) {
			
			// With replicatedSrc cleared, fillSpans reads the pixmap's own buffer and stride.
			replicatedSrc = null;
			
			Pixmap pixmap = gc.getStipplePixmap();
			assert pixmap != null;
			
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            
            // The origin is shifted by the drawable's surface offset because execute compares it
            // with biased surface coordinates.
            Point patternShift = getDstOriginToSurfaceOffset( gc );
            patOriginInSrc = new Point( gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y );
		}
	}
	
    private Point getDstOriginToSurfaceOffset( GC gc )
    {
    	// Translating an empty rectangle at 0,0 yields only the drawable-to-surface offset.
    	XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface( new XRectangle( 0, 0, 0, 0 ), gc );
    	return new Point( dstBorderOffset.getX(), dstBorderOffset.getY() );
    }

	@Override
	public void fillSpans( Drawable pDraw, SpanIterator spanIterator, boolean fSorted )
	{
		surfaceOwner = pDraw.getDDXDrawable();		
		try {
			surfaceSrc.acquireDrawingSurface();
			src = surfaceSrc.getBuffer();
			// The stride is shifted right by 2 to index the int array, so getStride is taken as a
			// byte count.
			sstride = src.getStride() >> 2;
			srcRawStorage = (replicatedSrc == null) ?  (int[]) src.getRawStorage() : replicatedSrc;
			if (replicatedSrc != null)
				sstride = replicatedStride;
			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();
			dstPixelStride = surfaceBuffer.getPixelStride();
			dstride = dstPixelStride;
			dstRawStorage = ( short[] ) surfaceBuffer.getRawStorage();
			
			Point p = surfaceOwner.convertPointToSurface( new Point() );
			xBias = p.x;
			yBias = p.y;
			
			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;
			
			// The span list is walked once per clip box, so rewind restarts it; a span crossing
			// several boxes is drawn in one piece per box.
			for(Box box : compositeClip)
			{
				spanIterator.rewind();
				fillClippedSpans( spanIterator, box );
			} 
			
			if ( dirtyX1 != Integer.MAX_VALUE ) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter( new Box( dirtyX1, dirtyY1, dirtyX2, dirtyY2 ) );
				// The bounding box may cover gaps between clip boxes, so it is cut back to the
				// clip converted to the surface.
				dirtyArea.intersect( surfaceOwner.convertRegionToSurface( compositeClip ) );
				surfaceOwner.dirtyRegion( dirtyArea );
			}
		} finally {
			surfaceSrc.releaseDrawingSurface();
			surfaceOwner.releaseDrawingSurface();
		}
	}
	
	private void fillClippedSpans( SpanIterator spanIterator, Box box ) 
	{
    	// TODO: implemente quickReject to check if we have to do the clipping or not
        while ( spanIterator.isCurrentSpanValid() )
        {
            int row = spanIterator.getY();
            if ( row >= box.getY1() && row < box.getY2() )
            {
            	int x = spanIterator.getX();
            	int lastCol = x + spanIterator.getWidth();
    			// lastCol is exclusive; for a span at x 5 of width 10 and a box from 8 to 12, the
    			// clamps below give x 8, lastCol 12 and width 4.
    			if ( lastCol >= box.getX1() && x < box.getX2() )
            	{
                    if ( x < box.getX1() )
                    	x = box.getX1();
                    if ( lastCol > box.getX2() )
                    	lastCol = box.getX2();

                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;
                    
                    if ( dirtyX1 > biasCol )
            			dirtyX1 = biasCol;
                    if ( dirtyX2 < biasLastCol )
                    	dirtyX2 = biasLastCol;
                    if ( dirtyY1 > biasRow )
                    	dirtyY1 = biasRow;
                    // A drawn row r extends the exclusive bottom edge to r + 1.
                    if ( dirtyY2 <= biasRow )
                    	dirtyY2 = biasRow + 1;
                    
                    int width = lastCol - x;
                    // execute gets drawable coordinates and adds the biases itself.
                    execute( x, row, width );
            	}
            }
            
            spanIterator.advanceToNextSpan();
        }
	}	

    protected ISurfaceBuffer	src;
	protected int sstride;
	protected int dstride;
    protected IHasSurface		surfaceSrc;
    protected int sw; // pixmap width
	protected int sh;
    protected Point patOriginInSrc;
    protected int[] replicatedSrc;
    protected int replicatedStride;

	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
		 EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin );

    static final int CHUNK_SIZE = 8*4; // group by 32 bits

    static final int HIGH_ORDER_BIT = 0x80000000;

    public void execute( int x, int y, int width ) {
		x += xBias;
		y += yBias;
		
        // A span lies on one row, so its stipple row is found once.
        int yOriginInSrc = GC.computeOffset( y, patOriginInSrc.y, sh ); 
		
		while ( width > 0 )
		{
			int xOriginInSrc = GC.computeOffset( x, patOriginInSrc.x, sw );

			// Each pass draws up to the pixmap's right edge; for sw 40, an offset of 35 and width
			// 20, it draws 5 pixels and the next pass recomputes the offset from x advanced by 5.
			int copyWidth = Math.min( width, sw - xOriginInSrc );

			int pdst = ( y * dstride + x );
            // Stipple column c sits in word c >> 5 at bit c & 31, counted from the top bit; offset
            // 37 gives word 1, bit 5.
            int srcOff = ( yOriginInSrc * sstride + ( xOriginInSrc >> 5 ) );
            int srcBitOff = ( xOriginInSrc & 31 );

			int width1 = copyWidth;

			// deal with left fringe
            if ( srcBitOff > 0 )
            {
                int srcWord = srcRawStorage[ srcOff++ ]; 
    
                // For bit offset 5 the mask starts at 1 << 26, so this fringe draws at most the 27
                // bits left in the word.
                int mask = 1 << ( 31 - srcBitOff );
                for ( ; ( ( mask != 0 ) && ( width1 > 0 ) ); mask >>>= 1, width1-- )
                {
					// A set bit ORs reducedXor in; a clear bit keeps the pixel bits in
					// reducedBgAnd and then XORs reducedBgXor.
					if ( ( srcWord & mask ) != 0 )
    					dstRawStorage[ pdst ] |= reducedXor;
                    else 
                    	dstRawStorage[ pdst ] = (short) (( dstRawStorage[ pdst ] & reducedBgAnd ) ^ reducedBgXor);
					pdst++;
                }
            }

			//integral: 32 bits at a time
            while ( width1 >= CHUNK_SIZE )
            {
                // Reached only with the left fringe skipped or its word used up, so each word here
                // is read from its top bit, 32 pixels per word.
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[ srcOff++ ]; 
                int mask = 0x80000000;
                for ( ; mask != 0; mask >>>= 1 )
                {
                	if ( ( srcWord & mask ) != 0 )
    					dstRawStorage[ pdst ] |= reducedXor;
                    else 
                    	dstRawStorage[ pdst ] =  (short) (( dstRawStorage[ pdst ] & reducedBgAnd ) ^ reducedBgXor);
					pdst++;
                }
            }

            // right fringe
            if ( width1 > 0 )
            {
                // The loop stops before bit 31 - width1, so exactly width1 pixels are drawn;
                // width1 3 gives a stop mask of 1 << 28 and draws bits 31, 30 and 29.
                int lastChunkMask = 1 << ( 32 - width1 - 1 );
                int srcWord = srcRawStorage[ srcOff ]; 
                for ( int mask = HIGH_ORDER_BIT; mask != lastChunkMask; mask >>>= 1 )
                {
					if ( ( srcWord & mask ) != 0 )
    					dstRawStorage[ pdst ] |= reducedXor;
                    else 
                    	dstRawStorage[ pdst ] =  (short) (( dstRawStorage[ pdst ] & reducedBgAnd ) ^ reducedBgXor);
					pdst++;
                }
            }

			width -= copyWidth;
			x += copyWidth;
		}
	}
}
