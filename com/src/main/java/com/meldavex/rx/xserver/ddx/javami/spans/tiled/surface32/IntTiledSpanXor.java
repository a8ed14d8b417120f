/*
 * Fills spans with a repeating tile by XOR-ing each tile pixel into the destination pixel.
 * validate caches the clip, the tile size, the tile surface and the tile origin in surface
 * coordinates, and it must precede fillSpans. fillSpans locks both surfaces, clips every span
 * against each clip box and hands each clipped piece to execute. It then marks the bounding box of
 * written pixels, intersected with the clip, as dirty.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32;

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

public class IntTiledSpanXor implements IGCOpsFillSpans {

	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private int[] dstRawStorage;

	private int[] srcRawStorage;

	private int xBias;
	private int yBias;
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;

	private Region compositeClip;

	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet
			.of(GCChangeAttributes.GCTile,
					GCChangeAttributes.GCTileStipXOrigin,
					GCChangeAttributes.GCTileStipYOrigin);

	private ISurfaceBuffer src;

	private int sstride;

	private int dstride;

	private IHasSurface surfaceSrc;

	private int sw;

	private int sh;

	private Point patOriginInSrc;

	static final int CHUNK_SIZE = 32;
	static final int HIGH_ORDER_BIT = -2147483648;

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		compositeClip = gc.getBackedCompositeClip();

		// The tile size, source surface and pattern origin are cached. They are rebuilt only on
		// the first validate or when a tile or tile-origin attribute changes, while the clip is
		// refreshed every time.
		if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
			Pixmap pixmap = gc.getTilePixmap();
			assert pixmap != null;
			sw = pixmap.getWidth();
			sh = pixmap.getHeight();

			surfaceSrc = pixmap.getDDXDrawable();

			// The tile origin is offset by the drawable's position in the surface so the pattern
			// phase matches execute's biased coordinates.
			Point patternShift = getDstOriginToSurfaceOffset(gc);
			patOriginInSrc = new Point(
					gc.getTileStippleOrigin().x + patternShift.x,
					gc.getTileStippleOrigin().y + patternShift.y);
		}
	}

	private Point getDstOriginToSurfaceOffset(GC gc){
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
		return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
	}

	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator,
			boolean fSorted) {
		surfaceOwner = pDraw.getDDXDrawable();
		try {
			read: {
				// The tile is locked before the destination, and finally releases both so a
				// failing fill leaves neither held.
				surfaceSrc.acquireDrawingSurface();
				src = surfaceSrc.getBuffer();
				sstride = src.getStorageStride();
				srcRawStorage = (int[]) src.getRawStorage();
			}

			write: {
				surfaceOwner.acquireDrawingSurface();
				surfaceBuffer = surfaceOwner.getBuffer();
				dstPixelStride = surfaceBuffer.getPixelStride();
				dstride = dstPixelStride;
				dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
	
				Point p = surfaceOwner.convertPointToSurface(new Point());
				xBias = p.x;
				yBias = p.y;
	
				// If these sentinels survive the loop, nothing was written and dirtying is
				// skipped.
				dirtyX1 = Integer.MAX_VALUE;
				dirtyY1 = Integer.MAX_VALUE;
				dirtyX2 = Integer.MIN_VALUE;
				dirtyY2 = Integer.MIN_VALUE;
	
				// Every clip box needs a full pass over the spans, so the iterator is rewound
				// first.
				for (Box box : compositeClip){
					spanIterator.rewind();
					fillClippedSpans(spanIterator, box);
				}
	
				if (dirtyX1 != Integer.MAX_VALUE) {
					RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
							new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
					dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
	
					surfaceOwner.dirtyRegion(dirtyArea);
				}
			}
		} finally {
			surfaceOwner.releaseDrawingSurface();
			surfaceSrc.releaseDrawingSurface();
		}
	}

	/**
	 * Clips each span to the half-open box and extends the dirty bounds, using row + 1 and lastCol
	 * as exclusive edges. For example, span x=0 width 30 against box x 10..20 becomes x 10, width
	 * 10.
	 */
	private void fillClippedSpans(SpanIterator spanIterator, Box box) {
		while (spanIterator.isCurrentSpanValid()) {
			int row = spanIterator.getY();
			if (row >= box.getY1() && row < box.getY2()) {
				int x = spanIterator.getX();
				int lastCol = x + spanIterator.getWidth();
				if (lastCol >= box.getX1() && x < box.getX2()) {
					if (x < box.getX1()) {
						x = box.getX1();
					}
					if (lastCol > box.getX2()) {
						lastCol = box.getX2();
					}

					int biasRow = row + yBias;
					int biasCol = x + xBias;
					int biasLastCol = lastCol + xBias;

					if (dirtyX1 > biasCol) {
						dirtyX1 = biasCol;
					}
					if (dirtyX2 < biasLastCol) {
						dirtyX2 = biasLastCol;
					}

					if (dirtyY1 > biasRow) {
						dirtyY1 = biasRow;
					}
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

	public void execute(int x, int y, int width) {

		x += xBias;
		y += yBias;
		int xOriginInSrc;
		int yOriginInSrc;

		yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

		while (width > 0)
		{
			xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
			// Each chunk ends at the tile's right edge. For example, sw 4, offset 1 and width 6
			// give a chunk of 3, and then the offset is recomputed at the advanced x.
			int copyWidth = Math.min(width, sw - xOriginInSrc);

			// copy over this tile
			int pdst = y * dstride + x;
			int psrc = yOriginInSrc * sstride + xOriginInSrc;
			// XOR means a second fill with the same tile and origin over the same spans restores
			// the original pixels.
			for(int w = copyWidth; w>0; w--, pdst++, psrc++)
				dstRawStorage[pdst] ^= srcRawStorage[psrc];

			width -= copyWidth;
			x += copyWidth;
		}
	}


}
