/*
 * Fills a group of spans, given as one bit set per row, into a 32-bit-per-pixel surface, replacing
 * each covered pixel with (pixel AND reducedAnd) XOR reducedXor. miFillUniqueSpanGroup first loads
 * the raster values from the GC and the drawable origin. fillSpans then locks the surface, caches
 * its int storage, stride and surface offset, and passes each box of the composite clip to
 * fillClippedSpans. That method widens the shared dirty bounds as it writes. Afterwards fillSpans
 * marks that bounded area, cut down to the clip, as dirty, and releases the surface in a finally
 * block.
 */
package com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface32;

import com.meldavex.rx.xserver.ddx.javami.line.IntBitSet;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.ISpanGroup;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Point;

public class IntJSpanGroupSet implements ISpanGroup {

	private IDDXDrawable		surfaceOwner;
	private ISurfaceBuffer 		surfaceBuffer;

	private int 				dstPixelStride;

	private int[] 				dstRawStorage;

	private int 				reducedAnd;
	private int 				reducedXor;

	private short 				drawX;
	private short 				drawY;

	private int 				xBias;
	private int 				yBias;

	/**
	 * Bounding box of written pixels in surface coordinates, with X2 and Y2 exclusive; it is reset
	 * to an inverted empty box before each fill.
	 */
	private int 				dirtyX1;
	private int 				dirtyX2;
	private int 				dirtyY1;
	private int 				dirtyY2;

	public void validate(GC gc) {

		this.reducedAnd = gc.getReducedAND();
		this.reducedXor = gc.getReducedXOR();

	}


    @Override
    public void miFillUniqueSpanGroup(Drawable pDraw, GC pGC,IntBitSet bitsByRow[]) {

    	validate(pGC);

		this.drawX = pDraw.getX();
		this.drawY = pDraw.getY();

		fillSpans( pDraw, pGC, bitsByRow);

	}

	private void fillSpans( Drawable pDraw, GC pGC, IntBitSet bitsByRow[]) {

		surfaceOwner = pDraw.getDDXDrawable();

		try  {

			surfaceOwner.acquireDrawingSurface();

			this.surfaceBuffer 		= surfaceOwner.getBuffer();
			this.dstPixelStride 	= surfaceBuffer.getPixelStride();
			this.dstRawStorage 	= (int[])surfaceBuffer.getRawStorage();

			// The surface position of the drawable's origin (0,0) is the offset added to every
			// drawable coordinate below.
			Point p = surfaceOwner.convertPointToSurface(new Point());
			this.xBias = p.x;
			this.yBias = p.y;

			this.dirtyX1 = Integer.MAX_VALUE;
			this.dirtyY1 = Integer.MAX_VALUE;
			this.dirtyX2 = Integer.MIN_VALUE;
			this.dirtyY2 = Integer.MIN_VALUE;

			Region compositeClip = pGC.getBackedCompositeClip();

			for( final Box box : compositeClip) fillClippedSpans(bitsByRow, box );

			// dirtyX1 is still MAX_VALUE only when no span met any clip box, and then nothing is
			// marked dirty.
			if( dirtyX1 != Integer.MAX_VALUE ) {

				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter( new Box( dirtyX1, dirtyY1, dirtyX2, dirtyY2  ) );
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));

				surfaceOwner.dirtyRegion( dirtyArea );


			}

		}
		finally {
			surfaceOwner.releaseDrawingSurface();
		}

     }

	private void fillClippedSpans(IntBitSet bitsByRow[], final Box box) {

		// Rows end at whichever comes first: the bit-set array shifted down by drawY, or the
		// bottom of the clip box.
		int ybot = Math.min( bitsByRow.length + drawY, box.getY2() );

		for (int row = box.getY1(); row < ybot; row++) {

			IntBitSet bits = bitsByRow[row - drawY];
			if( bits == null ) continue;

			// Each run of set bits is one span: col jumps to the first clear bit, so the run is
			// [start, col), and the next search resumes from that clear bit. E.g. bits 3..6 with
			// drawX 10 give x 13 and lastCol 17; in a box with x1 15 and x2 40 this clips to
			// 15..17, two pixels.
			for (int col = bits.nextSetBit(0); col >= 0; col = bits.nextSetBit(col)) {

				int x = col + drawX;
				col = bits.nextClearBit(col);
				int lastCol = col + drawX;

				if (lastCol < box.getX1() || x >= box.getX2()) continue;

				if( x < box.getX1() ) x = box.getX1();
				int	x2	= ( lastCol > box.getX2() ) ? box.getX2() : lastCol;

				int biasRow 		= row + yBias;
				int biasCol 		= x + xBias;
				int biasLastCol 	= x2 + xBias;

				if( this.dirtyX1 > biasCol ) 		this.dirtyX1 = biasCol;
				if( this.dirtyX2 < biasLastCol ) 	this.dirtyX2 = biasLastCol;

				if( this.dirtyY1 > biasRow ) 	this.dirtyY1 = biasRow;
				if( this.dirtyY2 <= biasRow ) 	this.dirtyY2 = biasRow + 1;

				// Row-major index with the stride counted in pixels, one int per pixel.
				int pdst = dstPixelStride * biasRow + biasCol;
				int width = biasLastCol - biasCol;

				while (width-- > 0) {

					final int dstPix = this.dstRawStorage[pdst];
					this.dstRawStorage[pdst] = (dstPix & this.reducedAnd) ^ this.reducedXor;
					pdst++;
				}

			}
		}
	}

}
