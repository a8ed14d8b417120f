package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.surface.BitSurfaceBuffer;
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
 * Opaque stipple.
 * <p>
 *   1. [SERIALLY REUSABLE]: This has instance state and although calls to it will not leak state
 *   beyond itself, this component should not be used in circumstances where multiple threads will be
 *   attempting to summon its behavior.
 * </p>
 */
public class IntOpaqueStippledSpanCopyBgCopy
    implements IGCOpsFillSpans
{
   private IDDXDrawable surfaceOwner;
   private ISurfaceBuffer surfaceBuffer;
   private int dstPixelStride;
   private int[] dstRawStorage;

   private int reducedXor;
   private int reducedBgXor;
   private int xBias;
   private int yBias;

   private int dirtyX1;
   private int dirtyX2;
   private int dirtyY1;
   private int dirtyY2;

   private Region compositeClip;

   private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

   protected ISurfaceBuffer src;
   protected int sstride;
   protected int dstride;

   protected IHasSurface surfaceSrc;

   // Note that sw/sh are actually pattern: the output target is (pdx,pdy,w,h).
   protected int sw;
   protected int sh;
   protected Point patOriginInSrc;

   protected int[] replicatedSrc;
   protected int replicatedStride;
   private static final int REPLICATE = 64;

   // We can store a colorized image here.
   private int[] colorizedSource;
   private int colorizedWidth;

   static final int CHUNK_SIZE = 32;
   static final int HIGH_ORDER_BIT = 0x80000000;

   public void validate( GC gc,
                         Set<GCChangeAttributes> stateChanges )
   {
      // The reduced colors must be read before the stipple block, because replicateOpaqueStipple
      // bakes them into colorizedSource.
      int previousXor = reducedXor;
      int previousBgXor = reducedBgXor;
      reducedXor = gc.getReducedXOR();
      reducedBgXor = gc.getReducedBgXOR();
      compositeClip = gc.getBackedCompositeClip();

      // On the first validate surfaceSrc is still null, so the pattern is always built. After
      // that, a change of stipple, stipple origin or reduced colors rebuilds it.
      if ( surfaceSrc == null || Enumerations.containsAny( stateChanges, STIPPLE_FILL_SET )
           || reducedXor != previousXor || reducedBgXor != previousBgXor ) {
         replicatedSrc = null;

         Pixmap pixmap = gc.getStipplePixmap();
         assert pixmap != null;

         // Remember the attributes of the stipple.
         sw = pixmap.getWidth();
         sh = pixmap.getHeight();

         // Remember the surface to use as the source
         surfaceSrc = pixmap.getDDXDrawable();

         // Capture the origin of the brush in the image, before we possibly replicate it
         Point patternShift = getDstOriginToSurfaceOffset( gc );
         // This is the pattern origin in surface coordinates: the GC's tile/stipple origin plus
         // the offset of the drawable's origin within its surface.
         patOriginInSrc = new Point( gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y );

         // Since the stipple will be valid for the entire time it is selected into the GC and since
         // we would like to do better than a bit-by-bit copy to composite it, we first replicate the
         // stipple and colorize it to match the effect that calling PG_Tile 'on the fly' in the loop would do
         replicateOpaqueStipple( pixmap );
      }
   }

   /**
    * Expands the 1-bit stipple into full pixels, one int per pixel, with each row repeated across
    * colorizedWidth so spans can be filled by array copies. Set bits become reducedXor and clear
    * bits become reducedBgXor.
    */
   private void replicateOpaqueStipple(Pixmap pixmap)
   {
      // We don't actually have a destination at this point.
      dstRawStorage = null;

      try {
         surfaceSrc.acquireDrawingSurface();
         ISurfaceBuffer surface = surfaceSrc.getBuffer();

         // Build a strip at least REPLICATE wide.
         int replicateX = (REPLICATE / sw) + ((REPLICATE % sw) == 0 ? 0 : 1);
         colorizedWidth = (replicateX) * sw;
         colorizedSource = new int[ colorizedWidth * sh ];

         int storageStride = surface.getStorageStride();

         boolean acceleratedCase =
                  surface instanceof BitSurfaceBuffer &&
                  surface.getRawStorage() instanceof int[];

         int[] srcInt = acceleratedCase ? (int[]) surface.getRawStorage() : null;

         int pixmapWidth = pixmap.getWidth();

         for (int h = 0; h < sh; h++) {

            int colorizedRowOffset = (h * colorizedWidth); // compute this once per row.

            // The fast path indexes the packed int words directly, so storageStride counts ints
            // per row.
            if (acceleratedCase) {
               int mask = 0;
               int srcIndex = (h * storageStride);
               int srcPixel = 0;

               for(int w=0; w < pixmapWidth; w++) {
                  // Bits are read high bit first. After 32 shifts the mask drops to 0 and the next
                  // word is loaded.
                  if (mask == 0) {
                     mask = 0x80000000;
                     srcPixel = srcInt[srcIndex++];
                  }
                  colorizedSource[ colorizedRowOffset + w ] = ((srcPixel & mask) != 0) ? reducedXor : reducedBgXor;
                  mask >>>= 1;
               }
            } else {
               for (int w = 0; w < pixmapWidth; w++) {
                  // Pixel w is in word w >> 5 at bit 31 - (w & 31). For example, w = 37 is word 1,
                  // bit 26.
                  int srcPixel = surface.get((h * storageStride) + (w >> 5));
                  colorizedSource[ (h * colorizedWidth) + w ] = ((srcPixel & (1 << (31 - (w & 0x1f)))) != 0) ? reducedXor : reducedBgXor;
               }
            }

            // pixmapWidth equals sw and colorizedWidth is a multiple of it, so each copy of the
            // first period fits exactly.
            for (int w=pixmapWidth; w<colorizedWidth; w+=pixmapWidth) {
               System.arraycopy( colorizedSource, colorizedRowOffset, colorizedSource, colorizedRowOffset+w, pixmapWidth );
            }
         }

      } finally {
         surfaceSrc.releaseDrawingSurface();
      }
   }

   private Point getDstOriginToSurfaceOffset( GC gc )
   {
      // Translating an empty rectangle at 0,0 yields the offset of the drawable origin in surface
      // coordinates.
      XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface( new XRectangle( 0, 0, 0, 0 ), gc );
      return new Point( dstBorderOffset.getX(),
                        dstBorderOffset.getY() );
   }

   /**
    * Both surfaces stay acquired for the whole fill. The finally block releases them even if
    * drawing throws.
    */
   public void fillSpans(Drawable pDraw,
                         SpanIterator spanIterator,
                         boolean fSorted)
   {
      surfaceOwner = pDraw.getDDXDrawable();

      try {
         surfaceSrc.acquireDrawingSurface();
         src = surfaceSrc.getBuffer();
         sstride = src.getStride() >> 2;

         if ( replicatedSrc != null ) {
            sstride = replicatedStride;
         }

         surfaceOwner.acquireDrawingSurface();
         surfaceBuffer = surfaceOwner.getBuffer();
         dstPixelStride = surfaceBuffer.getPixelStride();
         dstride = dstPixelStride;
         dstRawStorage = (int[])surfaceBuffer.getRawStorage();

         // xBias/yBias map drawable coordinates to surface coordinates. execute applies them to
         // drawing; fillClippedSpans applies them only to the dirty bounds.
         Point p = surfaceOwner.convertPointToSurface( new Point() );
         xBias = p.x;
         yBias = p.y;

         // These are sentinels. If no span lands in any clip box, dirtyX1 stays MAX_VALUE and
         // nothing is dirtied.
         dirtyX1 = Integer.MAX_VALUE;
         dirtyY1 = Integer.MAX_VALUE;
         dirtyX2 = Integer.MIN_VALUE;
         dirtyY2 = Integer.MIN_VALUE;

         // Every clip box has to see every span, so the iterator is rewound before each box.
         for (Box box : compositeClip) {
            spanIterator.rewind();
            fillClippedSpans( spanIterator, box );
         }

         // Now dirty something
         if ( dirtyX1 != Integer.MAX_VALUE ) {
            RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter( new Box( dirtyX1, dirtyY1, dirtyX2, dirtyY2 ) );
            // The bounding box can cover gaps between clip boxes, so it is cut back to the clip.
            dirtyArea.intersect( surfaceOwner.convertRegionToSurface( compositeClip ) );
            surfaceOwner.dirtyRegion( dirtyArea );
         }

      } finally {
         surfaceSrc.releaseDrawingSurface();
         surfaceOwner.releaseDrawingSurface();
      }
   }

   /**
    * Draws the part of each span that lies inside one clip box. Box y2 and x2 are exclusive, and
    * the dirty bounds grow in surface coordinates.
    */
   private void fillClippedSpans(SpanIterator spanIterator,
                                 Box box)
   {
      while( spanIterator.isCurrentSpanValid() ) {
         int row = spanIterator.getY();
         if ( row < box.getY1() || row >= box.getY2() ) {
            spanIterator.advanceToNextSpan();
            continue;
         }

         int x = spanIterator.getX();
         int lastCol = x + spanIterator.getWidth();

         // A span that ends exactly at box.getX1() passes this test. It reaches execute with width
         // 0 and draws nothing, but it still widens the dirty bounds.
         if ( lastCol < box.getX1() || x >= box.getX2() ) {
            spanIterator.advanceToNextSpan();
            continue;
         }

         if (x < box.getX1()) {
            x = box.getX1();
         }

         if (lastCol > box.getX2()) {
            lastCol = box.getX2();
         }

         int biasRow = row + yBias;
         int biasCol = x + xBias;
         int biasLastCol = lastCol + xBias;

         if( dirtyX1 > biasCol )
            dirtyX1 = biasCol;

         if( dirtyX2 < biasLastCol )
            dirtyX2 = biasLastCol;

         if( dirtyY1 > biasRow )
            dirtyY1 = biasRow;

         // dirtyY2 is exclusive, hence biasRow + 1.
         if( dirtyY2 <= biasRow )
            dirtyY2 = biasRow+1;

         int width = lastCol - x;

         execute( x, row, width );
         spanIterator.advanceToNextSpan();

      }
   }

   /**
    * Coordinates arrive in drawable space and are shifted into surface space, where the pattern
    * origin lives.
    */
   public void execute(int x,
                       int y,
                       int width)
   {
      x += xBias;
      y += yBias;

      int yOriginInSrc = GC.computeOffset( y, patOriginInSrc.y, sh );

      // Taking the column modulo colorizedWidth instead of sw keeps the same pattern phase, since
      // the strip holds whole periods. The result must lie in [0, colorizedWidth).
      int xOriginInSrc = GC.computeOffset( x, patOriginInSrc.x, colorizedWidth );

      // dstride is in pixels, which are ints of dstRawStorage.
      int dstOff = ( y * dstride ) + x;

      // Each pass copies up to the end of the strip row and then wraps to column 0. Example:
      // colorizedWidth 72, xOriginInSrc 60 and width 100 copy 12, then 72, then 16.
      while( width > 0 ) {
         int copyWidth = Math.min( width, colorizedWidth - xOriginInSrc );
         System.arraycopy( colorizedSource, yOriginInSrc * colorizedWidth + xOriginInSrc, dstRawStorage, dstOff, copyWidth );
         dstOff += copyWidth;
         width -= copyWidth;
         xOriginInSrc = 0;
      }

   }

}
