/*
 * Paints spans with an opaque stipple into a 32-bit-per-pixel surface, where set stipple bits
 * store the reduced foreground value and clear bits OR the reduced background value into the
 * existing pixel. validate captures the GC's colors and clip and, when needed, the stipple's size,
 * surface and pattern origin. fillSpans must follow at least one validate: it locks the stipple
 * and destination surfaces, clips every span against each clip box and draws it through execute,
 * then marks the painted bounding box dirty. Calls share the instance fields, so they must run one
 * at a time.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32;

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
 * Opaque stipple.
 * <p>
 *   1. [SERIALLY REUSABLE]: This has instance state and although calls to it will not leak state
 *   beyond itself, this component should not be used in circumstances where multiple threads will be
 *   attempting to summon its behavior.
 * </p>
 */
public class IntOpaqueStippledSpanCopyBgOr
    implements IGCOpsFillSpans
{
   private IDDXDrawable surfaceOwner;
   private ISurfaceBuffer surfaceBuffer;
   private int dstPixelStride;
   private int[] dstRawStorage;

protected int[] srcRawStorage;   // the replicated source if there is one, else the stipple's own storage.

   /**
    * Foreground value stored for set stipple bits and background value ORed in for clear bits;
    * both are refreshed on every validate.
    */
   private int reducedXor;
   private int reducedBgXor;
   private int xBias;
   private int yBias;

   /**
    * Bounding box of painted pixels in surface coordinates for one fillSpans call, with X2 and Y2
    * exclusive.
    */
   private int dirtyX1;
   private int dirtyX2;
   private int dirtyY1;
   private int dirtyY2;

   private Region compositeClip;

   /**
    * GC changes that force the stipple's size, surface and origin to be captured again.
    */
   private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

   protected ISurfaceBuffer src;
   protected int sstride;
   protected int dstride;

   protected IHasSurface surfaceSrc;

   // Note that sw/sh are actually pattern: the output target is (pdx,pdy,w,h).
   protected int sw;
   protected int sh;
   /**
    * Stipple origin plus the drawable's offset within its surface, so it shares coordinates with
    * the biased spans in execute.
    */
   protected Point patOriginInSrc;

   protected int[] replicatedSrc;
   protected int replicatedStride;

   static final int CHUNK_SIZE = 32;
   static final int HIGH_ORDER_BIT = 0x80000000;

   /**
    * Colors and clip are taken on every call; the stipple data is captured only on the first call,
    * when surfaceSrc is still null, or when stateChanges holds any member of STIPPLE_FILL_SET.
    */
   public void validate( GC gc,
                         Set<GCChangeAttributes> stateChanges )
   {
      reducedXor = gc.getReducedXOR();
      reducedBgXor = gc.getReducedBgXOR();
      compositeClip = gc.getBackedCompositeClip();

      if ( surfaceSrc == null || Enumerations.containsAny( stateChanges, STIPPLE_FILL_SET ) ) {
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
         patOriginInSrc = new Point( gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y );
      }
   }

   /**
    * Translates an empty rectangle at the drawable's origin, giving that origin's position in the
    * backing surface.
    */
   private Point getDstOriginToSurfaceOffset( GC gc )
   {
      XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface( new XRectangle( 0, 0, 0, 0 ), gc );
      return new Point( dstBorderOffset.getX(),
                        dstBorderOffset.getY() );
   }

   public void fillSpans(Drawable pDraw,
                         SpanIterator spanIterator,
                         boolean fSorted)
   {
      surfaceOwner = pDraw.getDDXDrawable();

      try {
         surfaceSrc.acquireDrawingSurface();
         src = surfaceSrc.getBuffer();
         // A quarter of getStride is used as the count of int words per stipple row; a replicated
         // source substitutes its own stride.
         sstride = src.getStride() >> 2;

         // Use the replicated source if we have one
         srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;

         if ( replicatedSrc != null ) {
            sstride = replicatedStride;
         }

         // The source is locked first; the finally block releases both surfaces even if drawing
         // throws.
         surfaceOwner.acquireDrawingSurface();
         surfaceBuffer = surfaceOwner.getBuffer();
         dstPixelStride = surfaceBuffer.getPixelStride();
         dstride = dstPixelStride;
         dstRawStorage = (int[])surfaceBuffer.getRawStorage();

         Point p = surfaceOwner.convertPointToSurface( new Point() );
         xBias = p.x;
         yBias = p.y;

         // Sentinel values: if no span gets past clipping, dirtyX1 stays MAX_VALUE and no region
         // is dirtied.
         dirtyX1 = Integer.MAX_VALUE;
         dirtyY1 = Integer.MAX_VALUE;
         dirtyX2 = Integer.MIN_VALUE;
         dirtyY2 = Integer.MIN_VALUE;

         // The iterator is rewound for each box, so every span is tested against every clip box
         // and only the overlapping part is drawn each time.
         for (Box box : compositeClip) {
            spanIterator.rewind();
            fillClippedSpans( spanIterator, box );
         }

         // Now dirty something
         if ( dirtyX1 != Integer.MAX_VALUE ) {
            // The bounding box can cover unpainted gaps between boxes, so it is cut back to the
            // clip before it is dirtied.
            RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter( new Box( dirtyX1, dirtyY1, dirtyX2, dirtyY2 ) );
            dirtyArea.intersect( surfaceOwner.convertRegionToSurface( compositeClip ) );
            surfaceOwner.dirtyRegion( dirtyArea );
         }

      } finally {
         surfaceSrc.releaseDrawingSurface();
         surfaceOwner.releaseDrawingSurface();
      }
   }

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

         // Spans on a clipped row that lie wholly left or right of the box are skipped before
         // clamping.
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

         // Converts drawable coordinates to surface coordinates to grow the dirty box in the same
         // space the pixels are written.
         int biasRow = row + yBias;
         int biasCol = x + xBias;
         int biasLastCol = lastCol + xBias;

         if( dirtyX1 > biasCol )
            dirtyX1 = biasCol;

         if( dirtyX2 < biasLastCol )
            dirtyX2 = biasLastCol;

         if( dirtyY1 > biasRow )
            dirtyY1 = biasRow;

         // Y2 is exclusive, so a span on surface row 7 makes it at least 8.
         if( dirtyY2 <= biasRow )
            dirtyY2 = biasRow+1;

         int width = lastCol - x;

         execute( x, row, width );
         spanIterator.advanceToNextSpan();

      }
   }

   /**
    * Writes width pixels starting at drawable point (x, y), reading the stipple one bit per pixel,
    * most significant bit first.
    */
   public void execute(int x,
                       int y,
                       int width)
   {
      x += xBias;
      y += yBias;

      int yOriginInSrc = GC.computeOffset( y, patOriginInSrc.y, sh );

      // Walk the span one stipple period at a time.
      int tnsx = x;
      int tnxc = width;

      while( tnxc > 0 ) {

         // The stipple column is recomputed for each pass from the advanced destination column
         // tnsx.
         int xOriginInSrc = GC.computeOffset( tnsx, patOriginInSrc.x, sw );

         // A pass ends at the stipple's right edge: with sw 8, column 5 and 10 pixels left, this
         // pass draws 3 and the next pass draws the other 7.
         int copyWidth = Math.min( tnxc, sw - xOriginInSrc );

         int pdst = y * dstride + tnsx;

         // Column 37 reads word 1 of the stipple row at bit offset 5.
         int srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5);
         int srcBitOff = xOriginInSrc & 0x1f;
         int width1 = copyWidth;

         // The first word is entered mid-word: with bit offset 5 the mask starts at 1 << 26 and
         // can cover at most 27 pixels before reaching zero.
         if (srcBitOff > 0) {
            int srcWord = srcRawStorage[ srcOff++ ];
            for (int i = (1 << (CHUNK_SIZE - 1 - srcBitOff)); i != 0 && width1 > 0; i >>>= 1, width1--) {
               if ((srcWord & i) != 0) {
                  dstRawStorage[ pdst ] = reducedXor;
               } else {
                  dstRawStorage[ pdst ] |= reducedBgXor;
               }
               pdst++;
            }
         }

         // Whole 32-bit words are handled with a full mask sweep from the top bit down.
         while (width1 >= CHUNK_SIZE) {

            width1 -= CHUNK_SIZE;
            int srcWord = srcRawStorage[ srcOff++ ];
            for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
               if ((srcWord & i) != 0) {
                  dstRawStorage[ pdst ] = reducedXor;
               } else {
                  dstRawStorage[ pdst ] |= reducedBgXor;
               }
               pdst++;
            }
         }

         // remaining bits are rendered using the highest bits of srcWord.
         if (width1 > 0) {
            // Stop mask lies just below the last wanted bit: with 3 pixels left it is 1 << 28, so
            // bits 31, 30 and 29 are drawn.
            int lastChunkMask = ( 1 << (CHUNK_SIZE - width1 - 1));
            int srcWord = srcRawStorage[ srcOff ];
            for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
               if ((srcWord & i) != 0) {
                  dstRawStorage[ pdst ] = reducedXor;
               } else {
                  dstRawStorage[ pdst ] |= reducedBgXor;
               }
               pdst++;
            }
         }

         tnxc -= copyWidth;
         tnsx += copyWidth;
      }
   }
}
