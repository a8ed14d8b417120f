package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface16;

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
 * 16 bit ShortStippled spansSet operation.
 *
 */
public class ShortStippledSpanSet implements IGCOpsFillSpans {
  private IDDXDrawable surfaceOwner;
  private ISurfaceBuffer surfaceBuffer;
  private int dstPixelStride;
  private short[] dstRawStorage;
  private int[] srcRawStorage;
  /* ShortStippledSpanSet state variables */
  private short reducedAnd;
  private short reducedXor;
  private int xBias;
  private int yBias;

  private int dirtyX1;
  private int dirtyX2;
  private int dirtyY1;
  private int dirtyY2;
  private Region compositeClip;
  /**
   * A change to any of these attributes makes the cached stipple size, surface and origin stale.
   */
  private final static Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple,
      GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

  // Values saved from the last validate call.
  protected ISurfaceBuffer src; // source buffer for the stipple.
  protected int sstride;        // stride of source buffer
  protected int dstride;        // stride of dst buffer
  protected IHasSurface surfaceSrc; // Surface interface for source (stipple) drawable

  protected int sw;             // width of src surface
  protected int sh;             // height of src surface

  protected Point patOriginInSrc; // pattern origin in pattern surface


  // Replicated source pattern, used instead of the source buffer when set.
  protected int[] replicatedSrc;
  protected int replicatedStride;


  // Attributes for source buffer
  static final int CHUNK_SIZE    = 32;
  static final int HIGH_ORDER_BIT = 0x80000000;


  /* (non-Javadoc)
   * @see com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans#validate(com.meldavex.rx.xserver.dix.GC, java.util.Set)
   */
  @Override
  public void validate(final GC gc, final Set<GCChangeAttributes> stateChanges) {
    // These are refreshed on every validate. The stipple state below is rebuilt only on the first
    // call, or when the stipple or its origin changes.
    reducedAnd = (short)gc.getReducedAND();
    reducedXor = (short)gc.getReducedXOR();
    compositeClip = gc.getBackedCompositeClip();

    // replicatedSrc was derived from the previous stipple, so it is dropped here.
    if (surfaceSrc == null ||
        Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
      // Something relevant has changed.
      replicatedSrc = null;

      // Validate stipple pattern.
      final Pixmap pixmap = gc.getStipplePixmap();
      assert (pixmap != null);

      sw = pixmap.getWidth();
      sh = pixmap.getHeight();
      surfaceSrc = (IHasSurface)pixmap.getDDXDrawable();

      // Fetch pattern shift in terms of pattern surface.
      final Point patternShift = getDstOriginToSurfaceOffset(gc);
      // execute works in surface coordinates, so the stipple origin is shifted by the same offset
      // as the drawable.
      patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
          gc.getTileStippleOrigin().y + patternShift.y);

    }

  }


  /**
   * Helper method to compute the relative origin of Destination drawable versus the surface
   *
   * @param gc
   * @return tuple with the destination drawable point relative to the backing surface
   */
  private Point getDstOriginToSurfaceOffset(final GC gc) {
    // Points originate at drawable origin, translate to surface origin by bounding with XRectangle zero area.
    final XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface( new XRectangle(0,0,0,0), gc);
    return new Point( dstBorderOffset.getX(), dstBorderOffset.getY() );
  }


  /* (non-Javadoc)
   * @see com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans#fillSpans(com.meldavex.rx.xserver.dix.Drawable, com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator, boolean)
   */
  @Override
  public void fillSpans(final Drawable pDraw, final SpanIterator spanIterator, @SuppressWarnings("unused") final boolean fSorted) {
    // Acquire surfaces for source (stipple) and destination (window or pixmap)

    this.surfaceOwner = pDraw.getDDXDrawable();

    try {
      // validate must have run first, because surfaceSrc, patOriginInSrc and compositeClip are set
      // there.
      surfaceSrc.acquireDrawingSurface();
      src = surfaceSrc.getBuffer();
      // The source is indexed as an int array, so the stride is divided by 4 to count 32-bit
      // words.
      sstride = src.getStride() >> 2;
      srcRawStorage = replicatedSrc == null? (int[])src.getRawStorage() : replicatedSrc;
      // Adjust params for replicatedSrc, if active
      if (replicatedSrc != null) {
        sstride = replicatedStride;
      }

      surfaceOwner.acquireDrawingSurface();
      surfaceBuffer = surfaceOwner.getBuffer();
      // Use pixelStride (not bit-packed to 32)
      dstPixelStride = surfaceBuffer.getPixelStride();
      // The destination holds one short per 16-bit pixel, so a row is dstride entries long.
      dstride = dstPixelStride;
      dstRawStorage = (short[])surfaceBuffer.getRawStorage();

      // If surface has sub-tile, need to translate the coordinates.
      final Point p = surfaceOwner.convertPointToSurface( new Point());
      // Span coordinates are relative to the drawable; xBias and yBias move them onto the backing
      // surface.
      xBias = p.x;
      yBias = p.y;

      // These are inverted sentinels. Any span that reaches a clip box pulls them into a real
      // bounding box, so dirtyX1 still at MAX_VALUE means nothing was drawn.
      dirtyX1 = Integer.MAX_VALUE;
      dirtyY1 = Integer.MAX_VALUE;
      dirtyX2 = Integer.MIN_VALUE;
      dirtyY2 = Integer.MIN_VALUE;

      // Each box clips every span, so the iterator is rewound before each box.
      for (final Box box : compositeClip) {
        // Modify the contents of the surface, based on all rectangles of the clip.
        spanIterator.rewind();
        fillClippedSpans(spanIterator, box);
      }

      if (dirtyX1 != Integer.MAX_VALUE) {
        // Mark region as dirty
        final RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
        // The bounding box can cover gaps between clip boxes, so it is cut back to the clip before
        // being marked dirty.
        dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
        surfaceOwner.dirtyRegion(dirtyArea);
      }

    } finally {
      // Both surfaces are released even if drawing throws.
      surfaceSrc.releaseDrawingSurface();
      surfaceOwner.releaseDrawingSurface();        
    }

  }


  /**
   * Utility method to iterate spans honoring rectangles from surface clip
   *
   * @param spanIterator
   * @param box
   */
  private void fillClippedSpans(final SpanIterator spanIterator, final Box box) {

    while (spanIterator.isCurrentSpanValid()) {
      final int row = spanIterator.getY();
      if ((row >= box.getY1()) && (row < box.getY2())) {
        int x = spanIterator.getX();
        final int lastCol = x + spanIterator.getWidth();
        // clip the span to the box boundary.
        if ((lastCol >= box.getX1()) && (x < box.getX2())) {
          // lastCol is exclusive. A span that ends exactly at box X1 passes the test above, but it
          // gets width 0 and draws nothing.
          if (x < box.getX1()) x = box.getX1();
          final int x2 = (lastCol > box.getX2()) ? box.getX2() : lastCol;

          final int biasRow = row + yBias;
          final int biasCol = x + xBias;
          final int biasLastCol = x2 + xBias; // X pixel is destination, destination includes space for final value.

          // update dirty region monitoring.
          if (dirtyX1 > biasCol) dirtyX1 = biasCol;
          if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
          if (dirtyY1 > biasRow) dirtyY1 = biasRow;
          // The bottom edge is exclusive, so it is set one past the row.
          if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

          final int width = x2 - x;
          execute(x, row, width);
        }

      }
      spanIterator.advanceToNextSpan();
    }

  }


  /**
   * Fills one clipped span of width pixels starting at drawable (x, y). Each pixel whose stipple
   * bit is 1 becomes (dst & reducedAnd) ^ reducedXor, and pixels under a 0 bit stay unchanged. A
   * width of zero or less does nothing.
   */
  public void execute(int x, int y, int width) {
    // Stipple is drawn using raw surface coordinates; align x,y with this 'box'
    x += xBias;
    y += yBias;
    // A span lies on a single row, so the stipple row is computed once per span.
    final int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

    while (width > 0) {
      final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);

      // Each pass stops at the stipple's right edge. The next pass recomputes the source column
      // for the advanced x, which repeats the pattern across the span.
      final int copyWidth = Math.min(width, sw - xOriginInSrc);
      int pdst = (y * dstride) + x;
      // Stipple bits are packed 32 per int. The column shifted right by 5 picks the word, and the
      // low five bits pick the bit inside it.
      int srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5);
      int srcBitOff = xOriginInSrc & (CHUNK_SIZE - 1); // mod(32.)
      int width1 = copyWidth;

      {

        // partial bits
        if (srcBitOff > 0) {
          // Need the source bits
          final int srcWord = srcRawStorage[srcOff++];

          if (srcWord == 0) {
            // Empty pattern, nothing to draw.
            final int skip = CHUNK_SIZE - srcBitOff;
            pdst += skip;
            // width1 goes negative when the run ends inside this word; the later steps then do
            // nothing.
            width1 -= skip;
          } else {

            // Bits are read most significant first, so column 0 of a word is bit 31. Starting at
            // HIGH_ORDER_BIT >>> srcBitOff skips the earlier columns. The width check stops runs
            // that are shorter than the rest of the word.
            for (int i = HIGH_ORDER_BIT >>> srcBitOff; (i != 0) && (width1 > 0); i >>>= 1, width1--) {
              if ((srcWord & i) != 0) {
                // Apply the reduced AND/XOR to the destination pixel
                dstRawStorage[pdst] = (short)( (dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
              }
              pdst++;
            }

          }
        }

        // This handles whole words only; a remainder of fewer than 32 bits is left for the step
        // below.
        while (width1 >= CHUNK_SIZE) {
          width1 -= CHUNK_SIZE;
          // process all 32 bits of the source word
          final int srcWord = srcRawStorage[srcOff++];

          if (srcWord == 0) {
            // This packet is all unset.
            pdst += CHUNK_SIZE;
          } else {

            for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
              if ((srcWord & i) != 0) {
                // The int result of the AND/XOR is cut back to the 16-bit pixel by the short cast.
                dstRawStorage[pdst] = (short)( (dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
              }
              pdst++;
            }

          }
        }

        // final few bits
        if (width1 > 0) {
          // Subtraction binds tighter than the shift, so this is 1 << (31 - width1). For width1 =
          // 3 the mask is bit 28, and the loop visits bits 31, 30 and 29, which is exactly 3
          // pixels.
          final int lastChunkMask = 1 << CHUNK_SIZE - width1 - 1;

          // process only the remaining bits
          final int srcWord = srcRawStorage[srcOff];
          if (srcWord != 0) {
            for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
              if ((srcWord & i) != 0) {
                dstRawStorage[pdst] = (short)( (dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
              }
              pdst++;
            }

          }
        }
      }



      x += copyWidth;
      width -= copyWidth;
    }
  }








}
