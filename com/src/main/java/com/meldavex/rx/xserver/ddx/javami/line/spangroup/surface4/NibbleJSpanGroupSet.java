/*
 * Fills per-row bit-set spans into a 4-bit-per-pixel surface that packs eight pixels into each
 * int, with the first pixel in the high nibble. validate turns the GC's reduced AND and XOR values
 * into per-nibble masks. fillSpans locks the surface, reads its storage, stride and offset, and
 * runs fillClippedSpans for each composite-clip box. Each clipped span is written one nibble at a
 * time: (word AND mask) XOR mask, changing only the target pixel. Written pixels widen a
 * surface-coordinate bounding box, which is intersected with the clip and marked dirty before the
 * surface is released in a finally block.
 */
package com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface4;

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

public class NibbleJSpanGroupSet implements ISpanGroup {

	/**
	 * WORDMASK selects the low four bits of a value, one pixel; WORDSPERINT is the number of such
	 * pixels per int.
	 */
	private final static int 	WORDMASK = 0x0F;
	private final static int 	WORDSPERINT = 8;

	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer 	surfaceBuffer;

	private int 	dstPixelStride;

	private int[] 	dstRawStorage;

	private int 	reducedAnd;
	private int 	reducedXor;

	private short 	drawX;
	private short 	drawY;

	private int xBias;
	private int yBias;

	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;

	/**
	 * Indexed by a pixel's position within its int, 0 being the high nibble; rebuilt from the GC
	 * on every validate.
	 */
	private int[] 	reducedAndMask;
	private int[] 	reducedXorMask;

	private int[] 	otherAndMask;

	public void validate(GC gc) {

		this.reducedAnd = gc.getReducedAND();
		this.reducedXor = gc.getReducedXOR();

		this.reducedAndMask = new int[WORDSPERINT];
		this.reducedXorMask = new int[WORDSPERINT];

		this.otherAndMask = new int[WORDSPERINT];

		// eight 4-bit pixels per int, the first pixel in the high nibble
		for (int i = 0; i < WORDSPERINT; i++) {

			// The shift is (7 - i) * 4, so i 0 moves the low nibble of reducedAnd to bits 28..31
			// and i 7 leaves it at bits 0..3.
			this.reducedAndMask[i] = (this.reducedAnd & WORDMASK) << ((WORDSPERINT - 1 - i) << 2);
			this.reducedXorMask[i] = (this.reducedXor & WORDMASK) << ((WORDSPERINT - 1 - i) << 2);

			// Ones everywhere except at pixel i, so ORing it into the AND mask keeps the other
			// seven pixels of the word unchanged.
			this.otherAndMask[i] = ~(WORDMASK << ((WORDSPERINT - 1 - i) << 2));
		}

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

			Region compositeClip = pGC.getBackedCompositeClip();

			for( final Box box : compositeClip) fillClippedSpans(bitsByRow, box );

			// Only when at least one span reached a clip box has dirtyX1 moved off MAX_VALUE.
			if( dirtyX1 != Integer.MAX_VALUE ) {

				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter( new Box( dirtyX1, dirtyY1, dirtyX2, dirtyY2  ) );
				dirtyArea.intersect( surfaceOwner.convertRegionToSurface(compositeClip));

				surfaceOwner.dirtyRegion( dirtyArea );

			}

		}
		finally {
			surfaceOwner.releaseDrawingSurface();
		}

     }

	private void fillClippedSpans(IntBitSet bitsByRow[], final Box box) {

		int ybot = Math.min( bitsByRow.length + drawY, box.getY2() );

		for (int row = box.getY1(); row < ybot; row++) {

			IntBitSet bits = bitsByRow[row - drawY];
			if( bits == null ) continue;

			// Each pass takes one run of set bits [start, first clear bit) as a span, then
			// searches for the next run from that clear bit.
			for (int col = bits.nextSetBit(0); col >= 0; col = bits.nextSetBit(col)) {

				int x = col + drawX;
				col = bits.nextClearBit(col);
				int lastCol = col + drawX;
				if (lastCol < box.getX1() || x >= box.getX2()) continue;

				if( x < box.getX1() ) x = box.getX1();
				if( lastCol > box.getX2() ) lastCol = box.getX2();

				int biasRow = row + yBias;
				int biasCol = x + xBias;
				int biasLastCol = lastCol + xBias;

				if( this.dirtyX1 > biasCol ) 		this.dirtyX1 = biasCol;
				if( this.dirtyX2 < biasLastCol ) 	this.dirtyX2 = biasLastCol;

				if( this.dirtyY1 > biasRow ) 	this.dirtyY1 = biasRow;
				if( this.dirtyY2 <= biasRow ) 	this.dirtyY2 = biasRow + 1;

				// pdst is a pixel index, not an int index, so the stride here counts pixels.
				int pdst = dstPixelStride * biasRow + biasCol;
				int width = biasLastCol - biasCol;

				while (width-- > 0) {

					// The word holds eight pixels: pixel 19 lies in int 2, position 3, which the
					// masks map to bits 16..19.
					int dindex = pdst >> 3;
					int bindex = pdst & 7;

					// The XOR mask is zero outside the chosen nibble, so only that pixel takes the
					// raster operation.
					this.dstRawStorage[dindex] = (this.dstRawStorage[dindex] & (this.reducedAndMask[bindex] | this.otherAndMask[bindex])) ^ this.reducedXorMask[bindex];

					pdst++;
				}
			}
		}

	}

}
