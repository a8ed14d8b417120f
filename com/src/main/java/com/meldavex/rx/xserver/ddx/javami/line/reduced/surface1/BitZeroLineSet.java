/*
 * Draws zero-width polylines straight into a one-bit-per-pixel surface, with pixels packed 32 to
 * an int word. validate picks the AND and XOR bit tables from the GC. polyLine then locks the
 * surface, converts each composite-clip box into surface coordinates and runs drawLine once per
 * box. drawLine walks every segment with Bresenham stepping, clipping each one through the
 * inherited MiZeroLine helpers. The bounding rectangle of all segments, intersected with the clip,
 * is finally marked dirty, and the surface is unlocked even if drawing throws.
 */
package com.meldavex.rx.xserver.ddx.javami.line.reduced.surface1;

import com.meldavex.rx.xserver.ddx.javami.BitOperationMasks;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.mi.line.MiZeroLine;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.awt.Point;
import java.util.Set;

/**
 * Zero-width line implementation that draws directly into a surface whose pixels are
 * single bits packed into int words (32 pixels per word).
 * Lines are clipped against each box of the GC's composite clip, and the touched
 * rectangle is marked dirty on the surface once drawing is done.
 */
public class BitZeroLineSet extends MiZeroLine {

	/**
	 * Number of one-bit pixels held in each int word of the raw storage.
	 */
	private static final int WORDSPERINT = 32;
	private static final int WORDMASK = 1;
	
	private IDDXDrawable surfaceOwner;
	
	private ISurfaceBuffer surfaceBuffer;
	
	/**
	 * Row stride counted in pixels, which here means bits, so stride * y + x gives a bit index
	 * into the raw storage.
	 */
	private int dstPixelStride;
	
	/**
	 * The surface's int array. The cast in polyLine requires an int-backed buffer.
	 */
	private int[] dstRawStorage;

	private int reducedAnd;
	
	private int reducedXor;
	  
	/**
	 * Surface offset of the drawable's origin. It is added to clip boxes and points so that all
	 * drawing happens in surface coordinates.
	 */
	private int xBias;
	
	private int yBias;
	
	/**
	 * Accumulated bounds of all segments in surface coordinates. X2 and Y2 are exclusive, and
	 * MAX_VALUE in dirtyX1 means nothing was drawn.
	 */
	private int dirtyX1;
	
	private int dirtyX2;
	
	private int dirtyY1;
	
	private int dirtyY2;
	
	/**
	 * Per-bit tables indexed by bit position 0..31. They are chosen in validate, so validate must
	 * run before polyLine.
	 */
	private int[] reducedAndMask;
		
	private int[] reducedXorMask;
	
	private int[] otherAndMask;
	
	@Override
	public void validate(final GC gc, final Set<GCChangeAttributes> stateChanges) {
		super.validate(gc, stateChanges);
		
		this.reducedAnd = gc.getReducedAND();
		this.reducedXor = gc.getReducedXOR();
		// Only bit 0 of the reduced AND and XOR values matters because each pixel is a single bit.
		// Each value selects one of two precomputed tables.
		this.reducedAndMask = (this.reducedAnd & 0x1) == 0 ? BitOperationMasks.ZERO_ARRAY : BitOperationMasks.SHIFTED_ONE_ARRAY;
		this.reducedXorMask = (this.reducedXor & 0x1) == 0 ? BitOperationMasks.ZERO_ARRAY : BitOperationMasks.SHIFTED_ONE_ARRAY;
		this.otherAndMask = BitOperationMasks.INVERSE_SHIFTED_ONE_ARRAY;
	}

	@Override
	public void polyLine(final Drawable pDraw, final GC pGC, final CoordinateMode mode, final LISTofPOINT pptInit) {
		this.surfaceOwner = pDraw.getDDXDrawable();
		
		try {
			// The buffer, stride and storage are read only after the surface is acquired. The
			// finally block releases it on every path.
			this.surfaceOwner.acquireDrawingSurface();
			
			this.surfaceBuffer = this.surfaceOwner.getBuffer();
			this.dstPixelStride = this.surfaceBuffer.getPixelStride();
						
			this.dstRawStorage = (int[]) this.surfaceBuffer.getRawStorage();
			
			this.reducedAnd = pGC.getReducedAND();
			this.reducedXor = pGC.getReducedXOR();
			
			// Converting the origin yields the offset between drawable and surface coordinates.
			Point p = this.surfaceOwner.convertPointToSurface(new Point());
			this.xBias = p.x;
			this.yBias = p.y;
		
			// Sentinels make the first segment's min/max replace them outright.
			this.dirtyX1 = Integer.MAX_VALUE;
			this.dirtyY1 = Integer.MAX_VALUE;
			this.dirtyX2 = Integer.MIN_VALUE;
			this.dirtyY2 = Integer.MIN_VALUE;
			
			this.currentY = 0;
							
			this.bias = pDraw.getScreen().miGetZeroLineBias();
	
			Region compositeClip = pGC.getBackedCompositeClip();
			
			// Each clip box is drawn separately with the whole point list, so segments crossing
			// several boxes are clipped to each box in turn.
			for (Box box : compositeClip) {
				this.xleft = box.getX1() + this.xBias;
				this.ytop = box.getY1() + this.yBias;
				// Boxes are half-open, so 1 is subtracted to give the inclusive right and bottom
				// limits that clipping uses.
				this.xright = box.getX2() - 1 + this.xBias;
				this.ybottom = box.getY2() - 1 + this.yBias;
				
				drawLine(pDraw, pGC, mode, pptInit);
			}
			
			// The dirty area is skipped when no segment was visited, for example when there are
			// fewer than two points or the clip has no boxes.
			if (this.dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(this.dirtyX1, this.dirtyY1, this.dirtyX2, this.dirtyY2));
				// Clipping the dirty box keeps pixels outside the clip from being reported as
				// changed.
				dirtyArea.intersect(this.surfaceOwner.convertRegionToSurface(compositeClip));
				this.surfaceOwner.dirtyRegion(dirtyArea);
			}
		} finally {
			this.surfaceOwner.releaseDrawingSurface();
		}
	}
	
	/**
	 * Draws every segment of the polyline clipped to the current box (xleft..xright,
	 * ytop..ybottom), then draws the final endpoint according to the cap style.
	 */
	private void drawLine(
			final Drawable pDraw,
			final GC pGC, 
			final CoordinateMode mode, 
			final LISTofPOINT pptInit) {
		
		int npt = pptInit.nPoints();
		int ppt = 0;
		int xstart = pptInit.getPointX(ppt);
		int ystart = pptInit.getPointY(ppt);
		short drawX = pDraw.getX();
		short drawY = pDraw.getY();
		
		if (pGC.isMiTranslate()) {
			xstart += drawX;
			ystart += drawY;
		}
		
		this.x2 = xstart + this.xBias;
		this.y2 = ystart + this.yBias;
		// Each point's outcode is computed once and carried over as oc1 for the next segment.
		int oc2 = getOutcodes(this.x2, this.y2, this.xleft, this.ytop, this.xright, this.ybottom);
		int x = 0;
		int y = 0;
			
		while (--npt > 0) {
			this.x1 = this.x2;
			this.y1 = this.y2;
			
			int oc1 = oc2;

			ppt++;
			this.x2 = pptInit.getPointX(ppt);
			this.y2 = pptInit.getPointY(ppt);
			
			if (pGC.isMiTranslate() && mode != CoordinateMode.Previous){
				this.x2 += drawX + this.xBias;
				this.y2 += drawY + this.yBias;
			} 
			
			else if (mode == CoordinateMode.Previous){
				// In Previous mode each point is an offset from the prior point, which is already
				// in surface coordinates.
				this.x2 += x1;
				this.y2 += y1;
			}
			
			// Keep track of the rectangle over which we're accumulating dirty pixels so we can dirty
			// that rectangle when we're finished.
			
			this.dirtyX1 = Math.min(this.dirtyX1, Math.min(this.x1, this.x2));
			// Adding 1 makes the right and bottom bounds exclusive for the Box built in polyLine.
			this.dirtyX2 = Math.max(this.dirtyX2, Math.max(this.x1, this.x2) + 1);
			this.dirtyY1 = Math.min(this.dirtyY1, Math.min(this.y1, this.y2));
			this.dirtyY2 = Math.max(this.dirtyY2, Math.max(this.y1, this.y2) + 1);
			
			oc2 = getOutcodes(this.x2, this.y2, this.xleft, this.ytop, this.xright, this.ybottom);
			
			calcLineDeltas();
			
			if (this.adx > this.ady) /* X major line */{
				// Bresenham terms: e1 is the straight-step increment and e2 the diagonal one. For
				// adx=4 and ady=2 this gives e1=4, e2=-4 and e=0.
				int e1 = this.ady << 1;
				int e2 = e1 - (this.adx << 1);
				this.e = e1 - this.adx;
				int length = this.adx;	/* don't draw endpoint in main loop */
				
				fixupError();
				
				/* we have bresenham parameters and two points
				   all ready to go */
				
				this.newX1 = this.x1;
				this.newY1 = this.y1;
				this.newX2 = this.x2;
				this.newY2 = this.y2;
				this.pt1Clipped = 0;
				this.pt2Clipped = 0;
							
				if ((oc1 | oc2) != 0){
					// A result of -1 means the segment lies wholly outside the box, so it is
					// skipped.
					int result = miZeroClipLine(oc1, oc2);

					if (result == -1) continue;
					
					length = Math.abs(this.newX2 - this.newX1);
														
					int clipdx;
					int clipdy;
					
					/* if we've clipped the endpoint, we can 
					  draw the endpoint */
					
					if ( this.pt2Clipped != 0) 
						length++;

					/* adjust the error term for a clipped start point */
					
					if (this.pt1Clipped != 0) {
						clipdx = Math.abs(this.newX1 - this.x1);
						clipdy = Math.abs(this.newY1 - this.y1);
						// Advancing clipdx x-steps, of which clipdy were diagonal, adds e2 for
						// each diagonal step and e1 for each straight one. This keeps the pixel
						// pattern identical to the unclipped line.
						this.e = this.e + (clipdy * e2) + ((clipdx - clipdy) * e1);
					}
				}
								
				x = this.newX1;
				y = this.newY1;
				int e3 = e2 - e1;
				// Subtracting e1 first lets each loop add e1 before its test. With e1=4 and e3=-8
				// the error runs -4, 0, -8, -4, 0, so y steps after pixels 1 and 3.
				this.e -= e1;
				// Bit index of the start pixel. With stride 64, y=2 and x=5 it is 133, which is
				// word 4 (133>>5) and bit 5 (133&31).
				int pixLocOrigin = this.dstPixelStride * y + x;
				
				if (this.signdy > 0) {	/* y increasing */
					if (this.signdx > 0) { /* x increasing */
						// x is moved to the segment's end now, so after the loop (x, y) holds the
						// endpoint used for the final cap pixel.
						x += length;
		
						while (length-- > 0) {
							int dindex = (pixLocOrigin) >> 5;
							int bindex = (pixLocOrigin) & 31;
							// Reduced raster-op form: the word is ANDed with the combined mask,
							// then XORed, changing only the bit at bindex.
							this.dstRawStorage[dindex] = (this.dstRawStorage[dindex] & (this.reducedAndMask[bindex] | this.otherAndMask[bindex])) ^ this.reducedXorMask[bindex];
							pixLocOrigin++;
							
							this.e += e1;
	
							if (this.e >= 0) {
								y += 1;
								pixLocOrigin += this.dstPixelStride;
								this.e += e3;
							}
						}
						
					} else { /* x decreasing */
						
						x -= length;
		
						while (length-- > 0) {
							int dindex = (pixLocOrigin) >> 5;
							int bindex = (pixLocOrigin) & 31;
							this.dstRawStorage[dindex] = (this.dstRawStorage[dindex] & (this.reducedAndMask[bindex] | this.otherAndMask[bindex])) ^ this.reducedXorMask[bindex];
							pixLocOrigin--;
		
							this.e += e1;
							
							if (this.e >= 0) {
								y += 1;
								pixLocOrigin += this.dstPixelStride;
								this.e += e3;
							}
						}
					}
					
				} else { /* y decreasing */
					
					if (this.signdx > 0){ /* x increasing */
						x += length;
		
						while (length-- > 0) {
							int dindex = (pixLocOrigin) >> 5;
							int bindex = (pixLocOrigin) & 31;
							this.dstRawStorage[dindex] = (this.dstRawStorage[dindex] & (this.reducedAndMask[bindex] | this.otherAndMask[bindex])) ^ this.reducedXorMask[bindex];
							pixLocOrigin++;
		
							this.e += e1;
							
							if (this.e >= 0) {
								y -= 1;
								pixLocOrigin -= this.dstPixelStride;
								this.e += e3;
							}
						}
						
					} else { /* x decreasing */
						
						x -= length;
		
						while (length-- > 0) {
							int dindex = (pixLocOrigin) >> 5;
							int bindex = (pixLocOrigin) & 31;
							this.dstRawStorage[dindex] = (this.dstRawStorage[dindex] & (this.reducedAndMask[bindex] | this.otherAndMask[bindex])) ^ this.reducedXorMask[bindex];
							pixLocOrigin--;
		
							this.e += e1;
							
							if (this.e >= 0) {
								y -= 1;
								pixLocOrigin -= this.dstPixelStride;
								this.e += e3;
							}
						}	
					}	
				}
			} else {  /* y major line */
				
				int e1 = this.adx << 1;
				int e2 = e1 - (this.ady << 1);
				this.e = e1 - this.ady;
				int length = this.ady;	/* don't draw endpoint in main loop */
				
				// The y-major octant and error fixup are applied before clipping, as in the
				// x-major branch.
				setYMajorOctant();
				fixupError();
				
				/* we have bresenham parameters and two points
				   all ready to go */
				
				this.newX1 = this.x1;
				this.newY1 = this.y1;
				this.newX2 = this.x2;
				this.newY2 = this.y2;
				this.pt1Clipped = 0;
				this.pt2Clipped = 0;
			
				if ((oc1 | oc2) != 0) {
					int result = miZeroClipLine(oc1, oc2);

					if (result == -1) continue;
					
					length = Math.abs(this.newY2 - this.newY1);
										
					int clipdx;
					int clipdy;
					
					/* if we've clipped the endpoint, we can 
					  draw the endpoint */
					
					if (this.pt2Clipped != 0) 
						length++;
	
					/* adjust the error term for a clipped start point */
					
					if (this.pt1Clipped != 0) {
						clipdx = Math.abs(this.newX1 - this.x1);
						clipdy = Math.abs(this.newY1 - this.y1);
						// Mirror of the x-major case: every y-step taken to reach the clipped
						// start adds e1, plus e2 - e1 more for each step that also moved x.
						this.e = this.e + (clipdx * e2) + ((clipdy - clipdx) * e1);
					}
				}
				
				x = this.newX1;
				y = this.newY1;
				int e3 = e2 - e1;
				this.e -= e1;
				// Only the row offset is kept here because x changes inside the loop, so the bit
				// index is rebuilt as pixLocOrigin + x for each pixel.
				int pixLocOrigin = this.dstPixelStride * y;
				
				if (this.signdy > 0) { /* y increasing */
					if (this.signdx > 0) { /* x increasing */
						y += length;
			
						while (length-- > 0) {
							int dindex = (pixLocOrigin + x) >> 5;
							int bindex = (pixLocOrigin + x) & 31;
							this.dstRawStorage[dindex] = (this.dstRawStorage[dindex] & (this.reducedAndMask[bindex] | this.otherAndMask[bindex])) ^ this.reducedXorMask[bindex];
							this.e += e1;
							
							if (this.e >= 0) {
								x += 1;
								this.e += e3;
							}
							
							pixLocOrigin += this.dstPixelStride;
						}
						
					} else { /* x decreasing */
						
						y += length;
			
						while (length-- > 0) {
							int dindex = (pixLocOrigin + x) >> 5;
							int bindex = (pixLocOrigin + x) & 31;
							this.dstRawStorage[dindex] = (this.dstRawStorage[dindex] & (this.reducedAndMask[bindex] | this.otherAndMask[bindex])) ^ this.reducedXorMask[bindex];
							this.e += e1;
							
							if (this.e >= 0) {
								x -= 1;
								this.e += e3;
							}
							
							pixLocOrigin += this.dstPixelStride;
						}
					}
					
				} else { /* y decreasing */
					
					if (this.signdx > 0) { /* x increasing */
						y -= length;

						while (length-- > 0) {
							int dindex = (pixLocOrigin + x) >> 5;
							int bindex = (pixLocOrigin + x) & 31;
							this.dstRawStorage[dindex] = (this.dstRawStorage[dindex] & (this.reducedAndMask[bindex] | this.otherAndMask[bindex])) ^ this.reducedXorMask[bindex];
							this.e += e1;
							
							if (this.e >= 0) {
								x += 1;
								this.e += e3;
							}
							
							pixLocOrigin -= this.dstPixelStride;
						}
						
					} else { /* x decreasing */
						
						y -= length;

						while (length-- > 0) {
							int dindex = (pixLocOrigin + x) >> 5;
							int bindex = (pixLocOrigin + x) & 31;
							this.dstRawStorage[dindex] = (this.dstRawStorage[dindex] & (this.reducedAndMask[bindex] | this.otherAndMask[bindex])) ^ this.reducedXorMask[bindex];
							this.e += e1;
							
							if (this.e >= 0) {
								x -= 1;
								this.e += e3;
							}

							pixLocOrigin -= this.dstPixelStride;
						}
					}
				}
			}
		}

		// The loops never draw a segment's endpoint, so the last point is drawn here unless the
		// cap style is NotLast or the endpoint was clipped away.
		if ((this.pt2Clipped == 0) && (pGC.getCapStyle() != CapStyle.NotLast)) {
			// If the polyline ends where it began, that pixel was already drawn as the first start
			// point, and drawing it again under XOR would undo it. A single segment (ppt==1) is
			// always capped.
			if (xstart + this.xBias != this.x2 || ystart + this.yBias != this.y2 || ppt == 1) {
				int dindex = ((this.dstPixelStride * y) + x) >> 5;
				int bindex = ((this.dstPixelStride * y) + x) & 31;
				this.dstRawStorage[dindex] = (this.dstRawStorage[dindex] & (this.reducedAndMask[bindex] | this.otherAndMask[bindex])) ^ this.reducedXorMask[bindex];
			}
		}
	}
}
