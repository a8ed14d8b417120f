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

/**
 * Fills spans on a one-byte-per-pixel surface with an opaque stipple. Set stipple bits apply the
 * reduced AND then XOR values; clear bits apply only the reduced background AND value.
 */
public class ByteOpaqueStippledSpanSetBgAnd implements IGCOpsFillSpans {

	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private byte[] dstRawStorage;
	private int[] srcRawStorage;
	private byte reducedAnd;
	private byte reducedXor;
	private byte reducedBgAnd;
	private int xBias;
	private int yBias;
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	private Region compositeClip;

	/**
	 * Changing any of these makes validate rebuild the cached stipple size, surface and origin.
	 */
	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
			GCChangeAttributes.GCStipple,
			GCChangeAttributes.GCTileStipXOrigin,
			GCChangeAttributes.GCTileStipYOrigin);
	
	protected ISurfaceBuffer src;
	protected int				sstride;
	protected int				dstride;
	protected IHasSurface		surfaceSrc;

	protected int				sw;
	protected int				sh;
	protected Point				patOriginInSrc;
	protected int[] 			replicatedSrc;
	protected int				replicatedStride;
	
	static final int	CHUNK_SIZE = 32;

	/**
	 * Stipple bits are read most significant bit first, so the leftmost pixel of each 32-pixel
	 * word is this bit.
	 */
	static final int 	HIGH_ORDER_BIT = 0x80000000;

	
	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges){
		reducedAnd = (byte) gc.getReducedAND();
		reducedXor = (byte) gc.getReducedXOR();
		reducedBgAnd = (byte) gc.getReducedBgAND();
		compositeClip = gc.getBackedCompositeClip();

		// The first validate always builds the stipple state, since surfaceSrc is still null.
		if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
			replicatedSrc = null;
			Pixmap pixmap = gc.getStipplePixmap();
			assert pixmap != null;
			sw = pixmap.getWidth();
			sh = pixmap.getHeight();
			this.surfaceSrc = pixmap.getDDXDrawable();
			// Shift the stipple origin into surface coordinates, like the spans.
			Point patternShift = getDstOriginToSurfaceOffset(gc);
			this.patOriginInSrc = 
					new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
		}
	}

	private Point getDstOriginToSurfaceOffset(GC gc){
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
		return new Point(
				dstBorderOffset.getX(),
				dstBorderOffset.getY());
	}

	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator,
			boolean fSorted) {
		surfaceOwner = pDraw.getDDXDrawable();
		try{
			surfaceSrc.acquireDrawingSurface();
			src = surfaceSrc.getBuffer();

			// Stride comes in bytes; shifting by 2 gives the number of 32-bit words per stipple
			// row.
			sstride = src.getStride() >> 2;

			// A non-null replicatedSrc replaces the pixmap storage and brings its own word stride.
			srcRawStorage = (replicatedSrc==null)? (int[]) src.getRawStorage() : replicatedSrc;
			if(replicatedSrc!=null) {
				sstride = replicatedStride;
			}

			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();
			this.dstPixelStride = surfaceBuffer.getPixelStride();
			// With one byte per pixel, the pixel stride is also the byte stride of a destination
			// row.
			dstride = dstPixelStride;
			this.dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
			Point p = surfaceOwner.convertPointToSurface(new Point());
			this.xBias = p.x;
			this.yBias = p.y;

			// If no span touches any clip box, dirtyX1 stays MAX_VALUE and no region is dirtied.
			dirtyX1 = dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = dirtyY2 = Integer.MIN_VALUE;

			for(Box box : compositeClip){
				// Each clip box walks the whole span list, so the iterator restarts for every box.
				spanIterator.rewind();
				// Now actually fill in the spans, checking each for clip
				fillClippedSpans(spanIterator, box);
			}

			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// The bounding box of the spans can cover area between clip boxes, so it is
				// trimmed to the clip.
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		}finally{
			surfaceSrc.releaseDrawingSurface();
			surfaceOwner.releaseDrawingSurface();
		}
	}

	private void fillClippedSpans(SpanIterator spanIterator, Box box) {
		while (spanIterator.isCurrentSpanValid()){
			int row = spanIterator.getY();
			if (row >= box.getY1() && row < box.getY2()){
				int x = spanIterator.getX();
				int lastCol = x + spanIterator.getWidth();

				// A span ending exactly at X1 passes with width 0, and execute then writes
				// nothing.
				if ( lastCol >= box.getX1() && x < box.getX2()){
					if ( x < box.getX1()) x = box.getX1();
					if ( lastCol > box.getX2()) lastCol = box.getX2();

					int biasRow = row + this.yBias;
					int biasCol = x + this.xBias;
					int biasLastCol = lastCol + this.xBias;
					if (dirtyX1 > biasCol) {
						dirtyX1 = biasCol;
					}
					if (dirtyX2 < biasLastCol) {
						dirtyX2 = biasLastCol;
					}
					if (dirtyY1 > biasRow) {
						dirtyY1 = biasRow;
					}
					// dirtyY2 is exclusive, one past the last row drawn.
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

	public void execute( int x, int y, int w ) {
		x += this.xBias;
		y += this.yBias;

		// ========
		// Repeatedly copy areas within the source row
		int yOriginInSrc = GC.computeOffset(y, this.patOriginInSrc.y, sh);

		while(w>0) {

			// Each pass stops at the end of the stipple row so the next pass wraps to column 0.
			// With sw 10, start column 7 and w 20, the passes copy 3, 10 and 7 pixels.
			int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);

			// ----------------
			// Compute how much of the source row needs to be copied.

			// Bounded by number of pixels in replication tile
			int copyWidth = Math.min(w, sw - xOriginInSrc);

			// ----------------
			// Copy data from source row to output row.

			// ========
			// Setup accessors.

			int pdst = y * this.dstride + x;

			// Compute source offsets, packing pixels from constant width sw.
			int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5); // Index of the 32-bit word holding xOriginInSrc
			int srcBitOff = xOriginInSrc & 31; // Get bits offset from xOriginInSrc to the head of the word above
			int width = copyWidth;

			// ========
			// Copy end bits of a unaligned word.

			if ( srcBitOff > 0 ) {
				// Unaligned word to deal with first -- srcBitOff is how many high-order bits we skip
				int s = srcRawStorage[srcOff++];
				// Start at the highest bit belonging to the data
				int rem = HIGH_ORDER_BIT >>> srcBitOff;
				// Stops at the end of the word, or earlier when the span ends inside it. With
				// srcBitOff 5, at most 27 pixels come from this word.
				while( rem != 0 && width > 0) {
					// & binds tighter than ^, so a set bit gives (dst & reducedAnd) ^ reducedXor.
					if(( s & rem ) != 0 )  this.dstRawStorage[pdst] = (byte) (this.dstRawStorage[pdst] & this.reducedAnd ^ this.reducedXor);
					else this.dstRawStorage[pdst] = (byte) (this.dstRawStorage[pdst] & this.reducedBgAnd);
					rem >>>= 1;
					pdst++;
					width--;
				}
			}

			// ========
			// Copy fields of CHUNK_SIZE starting in an aligned location.

			while( width >= CHUNK_SIZE ) {
				// Exactly 32 pixels per word, since rem reaches zero after 32 shifts.
				width -= CHUNK_SIZE;
				int s = srcRawStorage[srcOff++];
				int rem = HIGH_ORDER_BIT;
				do {
					if(( s & rem ) != 0 )  this.dstRawStorage[pdst] = (byte) (this.dstRawStorage[pdst] & this.reducedAnd ^ this.reducedXor);
					else this.dstRawStorage[pdst] = (byte) (this.dstRawStorage[pdst] & this.reducedBgAnd);
					rem >>>= 1;
					pdst++;
				} while( rem != 0 );
			}

			// ========
			// Copy bits at start of an unaligned field of CHUNK_SIZE

			if( width > 0 ) {
				// Number of low-order bits in the word that are not used
				int xtraBits = (CHUNK_SIZE - width);
				// This is the last, partial word, so srcOff is not advanced.
				int s = srcRawStorage[srcOff];

				// Get a bit in a one in the highest bit not part of the data
				//   This is a zero at width, then one.
				int rem = HIGH_ORDER_BIT;
				// Shift binds looser than minus, so this is 1 << (xtraBits - 1), the bit just
				// below the last one used. With width 5, xtraBits is 27 and end is bit 26, so bits
				// 31 to 27 are drawn.
				int end = 0x1 << xtraBits - 1;
				while(rem != end) {
					if(( s & rem ) != 0 )  this.dstRawStorage[pdst] = (byte) (this.dstRawStorage[pdst] & this.reducedAnd ^ this.reducedXor);
					else this.dstRawStorage[pdst] = (byte) (this.dstRawStorage[pdst] & this.reducedBgAnd);
					rem >>>= 1;
					pdst++;
				}
			}

			// Now, update w to reflect the data we just wrote 
			w -= copyWidth;
			// And shift the x location accordingly
			x += copyWidth;
		}
	}
}
