/*
 * Draws spans tiled from a 32-bit pixmap, where validate caches the clip, the tile's dimensions
 * and surface, and its origin in surface coordinates for fillSpans to use. fillSpans locks the
 * tile surface and then the destination, sends every span through fillClippedSpans once per clip
 * box, and execute writes each clamped piece with the complemented tile. Written pixels widen a
 * bounding box, which is intersected with the clip and reported as damage. Both surfaces are
 * unlocked in a finally block.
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

/**
 * 32 bit tiled spans that OR the inverted tile into the destination
 */
public class IntTiledSpanOrInverted implements IGCOpsFillSpans
{
   private IDDXDrawable surfaceOwner;
   private ISurfaceBuffer surfaceBuffer;
   private int     dstPixelStride;
   private int[]   dstRawStorage;
   private int[]   srcRawStorage;

   /**
    * Surface offset of the drawable origin, set once per fillSpans call and added to drawable
    * coordinates when drawing.
    */
   private int     xBias;
   private int     yBias;
   /**
    * Bounding box, with exclusive right and bottom edges in surface coordinates, of everything
    * written in one fillSpans call; sentinel values mean nothing yet.
    */
   private int     dirtyX1, dirtyX2, dirtyY1, dirtyY2;

   private Region  compositeClip;

   /**
    * When any of these GC attributes changes, the tile or its phase differs, so validate refreshes
    * the cached tile fields.
    */
   private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCTile, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

   //src vars
   private ISurfaceBuffer   src;
   private int     sstride;
   /**
    * Destination row length in ints, used with x to index dstRawStorage in execute.
    */
   private int     dstride;

   private IHasSurface surfaceSrc;
   private int     sw, sh;

   /**
    * Tile origin in surface coordinates, built from the GC tile-stipple origin plus the drawable
    * origin's surface offset, so execute can phase the tile against surface positions.
    */
   private Point   patOriginInSrc;

   static final int CHUNK_SIZE     = 32;
   static final int HIGH_ORDER_BIT = 0x80000000;

   public void validate(GC gc, Set<GCChangeAttributes> stateChanges)
   {
      compositeClip = gc.getBackedCompositeClip();
      // The clip is always refreshed, while tile state is rebuilt only on the first call or after
      // a tile or origin change.
      if (surfaceSrc==null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET))
      {
         Pixmap pixmap = gc.getTilePixmap();
         assert(pixmap != null);

         sw  = pixmap.getWidth();
         sh  = pixmap.getHeight();

         surfaceSrc = pixmap.getDDXDrawable();

         Point patternShift = getDstOriginToSurfaceOffset(gc);
         patOriginInSrc  = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
      }
   }

   private Point getDstOriginToSurfaceOffset(GC gc)
   {
      // An empty rectangle at 0,0 converted to the surface shows where the drawable origin lands
      // under the GC's translation.
      XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
      return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
   }

   public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted)
   {
      surfaceOwner   = pDraw.getDDXDrawable();

      try
      {
         // The source is locked before the destination and unlocked after it in the finally block;
         // casting both raw arrays to int[] requires 32-bit pixel surfaces.
         surfaceSrc.acquireDrawingSurface();
         src = surfaceSrc.getBuffer();
         sstride       = src.getStorageStride();
         srcRawStorage = (int[]) src.getRawStorage();

         surfaceOwner.acquireDrawingSurface();
         surfaceBuffer   = surfaceOwner.getBuffer();
         dstPixelStride = surfaceBuffer.getPixelStride();
         dstride = dstPixelStride;

         dstRawStorage   = (int[]) surfaceBuffer.getRawStorage();

         // Offset of the drawable's origin within the surface
         Point p = surfaceOwner.convertPointToSurface(new Point());
         xBias = p.x;
         yBias = p.y;

         // Sentinels that make the first written span set every dirty edge.
         dirtyX1 = Integer.MAX_VALUE;
         dirtyY1 = Integer.MAX_VALUE;
         dirtyX2 = Integer.MIN_VALUE;
         dirtyY2 = Integer.MIN_VALUE;

         // Rewinding lets each clip box see every span; a span reaching into several boxes gets
         // one clipped write per box.
         for (Box box : compositeClip)
         {
            spanIterator.rewind();
            fillClippedSpans(spanIterator, box);
         }

         // Nothing is reported when no span met a clip box. The bounding box may span gaps between
         // spans, so it is first reduced to the clip converted to surface coordinates.
         if (dirtyX1 != Integer.MAX_VALUE)
         {
            RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));

            dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
            surfaceOwner.dirtyRegion(dirtyArea);
         }

      }
      finally
      {
         surfaceOwner.releaseDrawingSurface();
         surfaceSrc.releaseDrawingSurface();
      }
   }

   private void fillClippedSpans(SpanIterator spanIterator, Box box)
   {
      while (spanIterator.isCurrentSpanValid())
      {
         int row = spanIterator.getY();
         // Do not render outside clip
         if (row >= box.getY1() && row < box.getY2())
         {
            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();
            // Spans on rows outside the box, or entirely left or right of it, are skipped; the
            // rest are clamped to [X1, X2). A span at x 0 of width 30 in a box from 10 to 25
            // becomes columns 10 to 24, width 15.
            if (lastCol < box.getX1() || x >= box.getX2())
            {
               // Early out if span is not in box
               spanIterator.advanceToNextSpan();
               continue;
            }

            if (x < box.getX1())
            {
               x = box.getX1();
            }
            if (lastCol > box.getX2())
            {
               lastCol = box.getX2();
            }

            int biasRow = row + yBias;
            int biasCol = x + xBias;
            int biasLastCol = lastCol + xBias;

            if (dirtyX1 > biasCol)
            {
               dirtyX1 = biasCol;
            }
            if (dirtyX2 < biasLastCol)
            {
               dirtyX2 = biasLastCol;
            }
            if (dirtyY1 > biasRow)
            {
               dirtyY1 = biasRow;
            }
            // dirtyY2 is one past the last row, so spans on surface rows 5 and 9 give a dirty
            // range of 5 up to 10.
            if (dirtyY2 <= biasRow)
            {
               dirtyY2 = biasRow + 1;
            }
            int width = lastCol - x;
            execute(x,row,width);
         }
         spanIterator.advanceToNextSpan();
      }

   }

   /**
    * Writes one width-pixel row run starting at drawable point x, y. The tile row stays fixed for
    * the run, and the tile column is recomputed per chunk so each chunk stops at the tile's right
    * edge; copyWidth stays positive only while that column is in 0..sw-1.
    */
   public void execute(int x, int y, int width)
   {
      // Convert to surface coords
      x += xBias;
      y += yBias;
      int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

      while (width > 0) {
         // With sw 4, a start column of 1 and width 6, the first chunk covers 3 pixels; the column
         // is recomputed for the advanced x, and the remaining 3 follow if it is 0.
         int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
         // Copy up to the tile's right edge, then wrap around
         int copyWidth  = Math.min(width, sw - xOriginInSrc);

         int pdst = y * dstride + x;
         int psrc = yOriginInSrc * sstride + xOriginInSrc;

         for (int width2 = copyWidth; width2 > 0; --width2) {
            // Every bit that is clear in the tile becomes set in the destination, and existing
            // destination bits are kept; tile low byte 0x0C complements to 0xF3, which ORed into
            // 0x0A gives 0xFB.
            dstRawStorage[pdst] |= ~srcRawStorage[psrc];

            ++pdst;
            ++psrc;
         }

         width -= copyWidth;
         x += copyWidth;
      }
   }

}
