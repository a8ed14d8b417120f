/*
 * Inverts pixels of a 32-bit-per-pixel surface along spans stored as per-row bit sets, XORing each
 * covered pixel with the GC's reduced XOR value. The entry point takes the raster value and the
 * drawable origin and then calls fillSpans. fillSpans holds the surface lock for the whole pass,
 * clips the spans against every composite-clip box and tracks a bounding box of touched pixels. It
 * marks that box, intersected with the clip in surface coordinates, dirty. Because XOR is applied
 * per box, a pixel covered by two overlapping clip boxes would be flipped twice.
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

public class IntJSpanGroupXor implements ISpanGroup {

	private IDDXDrawable 		surfaceOwner;
	private ISurfaceBuffer 		surfaceBuffer;

	private int 				dstPixelStride;

	private int[] 				dstRawStorage;

	private int 				reducedXor;

	private short 				drawX;
	private short 				drawY;

	private int 				xBias;
	private int 				yBias;

	/**
	 * Surface-coordinate bounds of every pixel changed in the current pass; X2 and Y2 are one past
	 * the last column and row.
	 */
	private int 				dirtyX1;
	private int 				dirtyX2;
	private int 				dirtyY1;
	private int 				dirtyY2;

	public void validate(GC gc) {

		this.reducedXor = gc.getReducedXOR();
	}


    @Override
    public void miFillUniqueSpanGroup(Drawable pDraw, GC pGC, IntBitSet[] bitsByRow) {

    	validate(pGC);

		this.drawX = pDraw.getX();
		this.drawY = pDraw.getY();

		fillSpans( pDraw, pGC, bitsByRow);
	}

	private void fillSpans( Drawable pDraw, GC pGC, IntBitSet[] bitsByRow) {

		surfaceOwner = pDraw.getDDXDrawable();

		try  {

			// Buffer, stride and storage are read only after the lock is taken, and the finally
			// block releases the lock even if a fill throws.
			surfaceOwner.acquireDrawingSurface();

			this.surfaceBuffer 	= surfaceOwner.getBuffer();
			this.dstPixelStride 	= surfaceBuffer.getPixelStride();
			this.dstRawStorage 	= (int[])surfaceBuffer.getRawStorage();

			Point p = surfaceOwner.convertPointToSurface(new Point());
			this.xBias = p.x;
			this.yBias = p.y;

			this.dirtyX1 = Integer.MAX_VALUE;
			this.dirtyY1 = Integer.MAX_VALUE;
			this.dirtyX2 = Integer.MIN_VALUE;
			this.dirtyY2 = Integer.MIN_VALUE;

			final Region compositeClip = pGC.getBackedCompositeClip();

			for( final Box box : compositeClip) fillClippedSpans(bitsByRow, box );

			// The bounds are still at their MAX_VALUE start only if no span survived clipping, so
			// an empty draw reports no dirty area.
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

	private void fillClippedSpans( IntBitSet[] bitsByRow, final Box box) {

		// Row index into bitsByRow is row minus drawY, so rows stop at the array's end or at the
		// box's bottom, whichever is lower.
		int ybot = Math.min( bitsByRow.length + drawY, box.getY2() );

		for (int row = box.getY1(); row < ybot; row++) {

			IntBitSet bits = bitsByRow[row - drawY];
			if( bits == null ) continue;

			// The run runs from the set bit to the next clear bit. For example, bits 0..1 with
			// drawX 5 become x 5 and lastCol 7, and a box from 6 to 20 trims this to one pixel at
			// 6.
			for (int col = bits.nextSetBit(0); col >= 0; col = bits.nextSetBit(col)) {

				int x = col + drawX;
				col = bits.nextClearBit(col);
				int lastCol = col + drawX;

				if (lastCol < box.getX1() || x >= box.getX2()) continue;
				
				if( x < box.getX1() ) x = box.getX1();
				if( lastCol > box.getX2() ) lastCol = box.getX2();

				int biasRow 	 	= row + yBias;
				int biasCol 	 	= x + xBias;
				int biasLastCol = lastCol + xBias;

				if( this.dirtyX1 > biasCol ) 		this.dirtyX1 = biasCol;
				if( this.dirtyX2 < biasLastCol ) 	this.dirtyX2 = biasLastCol;

				if( this.dirtyY1 > biasRow ) 	this.dirtyY1 = biasRow;
				// Y2 is kept exclusive, so a span on surface row 12 makes it at least 13.
				if( this.dirtyY2 <= biasRow ) 	this.dirtyY2 = biasRow + 1;

				int pdst = dstPixelStride * biasRow + biasCol;
				int width = biasLastCol - biasCol;

				// Applying XOR twice restores a pixel, so each pixel in the clipped span is
				// flipped exactly once per box.
				while (width-- > 0) {
					this.dstRawStorage[pdst] ^= this.reducedXor;
					pdst++;
				}
			}
		}
	}

}
