/*
 * Draws zero-width polylines into a surface buffer of int pixels, storing the GC's reduced XOR
 * value unchanged at every pixel along each segment. polyLine locks the drawable's surface and
 * caches the pixel array, row stride and surface offset in fields. It then runs drawLine once per
 * composite-clip box, first setting the inherited clip bounds to that box. drawLine steps each
 * segment with integer error terms and widens a shared dirty box. Finally polyLine reports that
 * box, intersected with the clip, to the drawable, and the finally block always releases the
 * surface.
 */
package com.meldavex.rx.xserver.ddx.javami.line.reduced.surface32;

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

public class IntZeroLineCopy extends MiZeroLine {
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	/**
	 * Ints per row, so the pixel at (x, y) lives at dstRawStorage[y * dstPixelStride + x].
	 */
	private int dstPixelStride;
	private int[] dstRawStorage;

	private int reducedXor;

	/**
	 * Surface position of the drawable's origin, found by converting (0, 0); it is added to clip
	 * boxes and points so all drawing math runs in buffer coordinates.
	 */
	private int xBias;
	private int yBias;
	
	/**
	 * Bounding box of segment endpoints for the current call, with X2/Y2 exclusive; it starts
	 * inverted so an unchanged dirtyX1 means no segment was reached.
	 */
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;


	@Override
	public void validate(final GC gc, final Set<GCChangeAttributes> stateChanges) {
		// The superclass is validated first, then the cached pixel value is refreshed from the GC.
		super.validate(gc, stateChanges);

		reducedXor   = gc.getReducedXOR();
	}
	
	@Override
	public void polyLine(final Drawable pDraw, final GC pGC, final CoordinateMode mode, final LISTofPOINT pptInit) {
		surfaceOwner = pDraw.getDDXDrawable();

		try {
			surfaceOwner.acquireDrawingSurface();
			
			surfaceBuffer = surfaceOwner.getBuffer();
			dstPixelStride = surfaceBuffer.getPixelStride();
			dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

			reducedXor = pGC.getReducedXOR();
			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;

			// Reset per call, because drawLine only ever widens these bounds.
			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;

			currentY = 0;
			bias = pDraw.getScreen().miGetZeroLineBias();
			final Region compositeClip = pGC.getBackedCompositeClip();

			// Every box redraws the whole polyline clipped to itself, so a box with X1=10 and
			// X2=20 gives xleft=10 and xright=19 before the bias is added.
			for (final Box box : compositeClip) {
				// xorg's miZeroClipLine is inclusive for the right and bottom edges of the clip, java's is exclusive, so adjust accordingly
				xleft   = box.getX1() + xBias;
				ytop    = box.getY1() + yBias;
				xright  = (box.getX2() - 1) + xBias;
				ybottom = (box.getY2() - 1) + yBias;

				drawLine(pDraw, pGC, mode, pptInit);
			}

			// Dirty area is the endpoint box cut down to the surface-space clip, since pixels are
			// only written inside clip boxes.
			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1,dirtyY1,dirtyX2,dirtyY2));
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		}
		finally {
			// Runs even if drawing throws, so the surface lock acquired above is never left held.
			surfaceOwner.releaseDrawingSurface();
		}

	}


	/**
	 * Draws all segments of the point list inside the current clip box and reads the buffer fields
	 * set by polyLine.
	 */
	private void drawLine(final Drawable pDraw, final GC pGC, final CoordinateMode mode, final LISTofPOINT pptInit) {
		int e1, e2, e3;
		int npt;
		int oc1, oc2;
		int length;
		int x = 0, y = 0;
		int xstart, ystart;
		int ppt;
		short drawX, drawY;
		boolean translate;

		npt = pptInit.nPoints();
		ppt = 0;
		xstart = pptInit.getPointX(ppt);
		ystart = pptInit.getPointY(ppt);
		drawX = pDraw.getX();
		drawY = pDraw.getY();
		translate = pGC.isMiTranslate();
		if (translate) {
			xstart += drawX;
			ystart += drawY;
		}

		xstart += xBias;
		ystart += yBias;
		x2 = xstart;
		y2 = ystart;

		oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);
		
		// Runs nPoints-1 times; each pass turns the previous end into the new start.
		while (--npt > 0) {
			x1 = x2;
			y1 = y2;
			oc1 = oc2;
			ppt++;
			x2 = pptInit.getPointX(ppt);
			y2 = pptInit.getPointY(ppt);
			// Relative points are added to the previous absolute point, which already carries the
			// offsets, so only absolute points get the drawable origin and bias.
			if (translate && mode != CoordinateMode.Previous) {
				x2 += drawX + xBias;
				y2 += drawY + yBias;
			} else if (mode == CoordinateMode.Previous) {
				x2 += x1;
				y2 += y1;
			}
			
			dirtyX1 = Math.min(dirtyX1, Math.min(x1,x2));
			// Max plus one keeps the right edge exclusive, so endpoints at x=3 and x=7 give
			// dirtyX1=3 and dirtyX2=8.
			dirtyX2 = Math.max(dirtyX2, Math.max(x1,x2)+1);
			dirtyY1 = Math.min(dirtyY1, Math.min(y1,y2));
			dirtyY2 = Math.max(dirtyY2, Math.max(y1,y2)+1);

			oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);
			
			calcLineDeltas();

			if (adx > ady) {
				// X-major case: for adx=4 and ady=2, e1=4 and e2=-4, so e3=-8; each pixel adds 4
				// to e and each y step adds -8, a net change of e2.
				e1 = ady << 1;
				e2 = e1 - (adx << 1);
				e = e1 - adx;
				length = adx;			/* don't draw endpoint */

				fixupError();
				
				newX1 = x1;
				newY1 = y1;
				newX2 = x2;
				newY2 = y2;
				pt1Clipped = pt2Clipped = 0;

				if ((oc1 | oc2)!=0) {
					final int result = miZeroClipLine(oc1,oc2);
					// A -1 result means the segment misses this box, so nothing is drawn for it
					// here.
					if (result == -1)
						continue;

					length = Math.abs(newX2 - newX1);
					// A clipped end lies inside the box and must be drawn, so the run is one pixel
					// longer.
					if (pt2Clipped!=0)
						++length;

					if (pt1Clipped!=0) {
						final int clipdx = Math.abs (newX1 - x1);
						final int clipdy = Math.abs (newY1 - y1);
						// Advance the error to the clipped start: clipdy steps that moved in y add
						// e2 each, and the other clipdx-clipdy steps add e1 each.
						e += (clipdy * e2) + ((clipdx-clipdy) * e1);
					}
				}

				x = newX1;
				y = newY1;

				e3 = e2 - e1;
				// The loop adds e1 before each test, so subtracting it here makes the first test
				// see the error as computed above.
				e -= e1;

				int dstOffset =  y * dstPixelStride + x;
				
				if (signdy > 0) {
					if (signdx > 0) {
						// x only moves along the run, so it is set to the run's end now; y is
						// tracked inside the loop, and together they give the final pixel.
						x += length;
						while (length-- > 0) {
							dstRawStorage[dstOffset] = reducedXor;
							dstOffset++;
							e += e1;
							if (e >= 0) {
								y++;
								dstOffset += dstPixelStride;
								e += e3;
							}
						}
					} else {
						x -= length;
						while (length-- > 0) {
							dstRawStorage[dstOffset] = reducedXor;
							dstOffset--;
							e += e1;
							if (e >= 0) {
								y++;
								dstOffset += dstPixelStride;
								e += e3;
							}
						}
					}
				} else {
					if (signdx > 0) {
						x += length;
						while (length-- > 0) {
							dstRawStorage[dstOffset] = reducedXor;
							dstOffset++;
							e += e1;
							if (e >= 0) {
								y--;
								dstOffset -= dstPixelStride;
								e += e3;
							}
						}
					} else {
						x -= length;
						while (length-- > 0) {
							dstRawStorage[dstOffset] = reducedXor;
							dstOffset--;
							e += e1;
							if (e >= 0) {
								y--;
								dstOffset -= dstPixelStride;
								e += e3;
							}
						}
					}
				}
			} else {
				e1 = adx << 1;
				e2 = e1 - (ady << 1);
				e = e1 - ady;
				length = ady;		/* don't draw endpoint */
				setYMajorOctant();
				fixupError();
				newX1 = x1;
				newY1 = y1;
				newX2 = x2;
				newY2 = y2;
				pt1Clipped = pt2Clipped = 0;

				if ((oc1 | oc2)!=0) {
					final int result = miZeroClipLine(oc1, oc2);
					if (result == -1)
						continue;

					length = Math.abs(newY2 -  newY1);
					if (pt2Clipped != 0)
						++length;

					if (pt1Clipped != 0) {
						final int clipdx = Math.abs(newX1 - x1);
						final int clipdy = Math.abs(newY1 - y1);
						e += (clipdx * e2) + ((clipdy-clipdx) * e1);
					}
				}

				x = newX1;
				y = newY1;
				e3 = e2 - e1;
				e -= e1;

				// Y-major case: the row offset moves by one stride per pixel, and x is added at
				// each write because it changes only on minor-axis steps.
				int dstOffset =  y * dstPixelStride;
				
				if (signdy > 0) {
					if (signdx > 0) {
						y += length;
						while (length-- > 0) {
							dstRawStorage[dstOffset + x] = reducedXor;
							e += e1;
							if (e >= 0) {
								x++;
								e += e3;
							}
							dstOffset += dstPixelStride;
						}
					} else {
						y += length;
						while (length-- > 0) {
							dstRawStorage[dstOffset + x] = reducedXor;
							e += e1;
							if (e >= 0) {
								x--;
								e += e3;
							}
							dstOffset += dstPixelStride;
						}
					}
				} else {
					if (signdx > 0) {
						y -= length;
						while (length-- > 0) {
							dstRawStorage[dstOffset + x] = reducedXor;
							e += e1;
							if (e >= 0) {
								x++;
								e += e3;
							}
							dstOffset -= dstPixelStride;
						}
					} else {
						y -= length;
						while (length-- > 0) {
							dstRawStorage[dstOffset + x] = reducedXor;
							e += e1;
							if (e >= 0) {
								x--;
								e += e3;
							}
							dstOffset -= dstPixelStride;
						}
					}
				}
			}
		}

		// Draws the last end pixel unless it was clipped or the cap style is NotLast; when a
		// polyline ends where it started, this write is skipped unless there is only one segment.
		if (pt2Clipped == 0 && pGC.getCapStyle() != CapStyle.NotLast
				&& ( (xstart != x2) || (ystart != y2) || (ppt == 1) )) {
			// make last point
			int dstOffset = y * dstPixelStride + x;
			dstRawStorage[dstOffset] = reducedXor;
		}
	}
	
}
