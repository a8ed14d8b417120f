/*
 * Fills spans through a monochrome stipple on a 32-bit-per-pixel surface, applying the GC's
 * reduced AND and XOR values to each destination pixel whose stipple bit is set and leaving the
 * others untouched. validate caches the reduced raster-op values and the composite clip, and, when
 * the stipple or its origin changes, reloads the stipple pixmap; stipples up to 32 pixels wide get
 * a widened copy from replicateStipple. fillSpans locks the source and destination surfaces, feeds
 * every span through fillClippedSpans once per clip box, and execute walks the stipple bits word
 * by word. The bounding box of touched pixels, kept in surface coordinates, is reported as dirty
 * after all boxes are done.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface32;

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

public class IntStippledSpanSet implements IGCOpsFillSpans {
  private IDDXDrawable surfaceOwner;

  private ISurfaceBuffer surfaceBuffer;

  private int dstPixelStride;

  private int[] dstRawStorage;

  protected int[] srcRawStorage;

  private int reducedAnd;

  private int reducedXor;

  /**
   * Offset from drawable to surface coordinates, set in fillSpans; execute adds it itself, so
   * fillClippedSpans passes unbiased coordinates.
   */
  private int xBias;

  private int yBias;

  /**
   * Bounding box of pixels written in one fillSpans call, in surface coordinates with X2 and Y2
   * exclusive; it starts at MAX/MIN sentinels so the first span sets it.
   */
  private int dirtyX1;

  private int dirtyX2;

  private int dirtyY1;

  private int dirtyY2;

  private Region compositeClip;

  private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple,
      GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);
  protected ISurfaceBuffer src;
  protected int sstride;
  protected int dstride;
  protected IHasSurface surfaceSrc;
  /**
   * Stipple width in pixels; after replicateStipple it holds the widened width, which is why
   * validate rereads the pixmap width before rebuilding.
   */
  protected int sw;
  protected int sh;
  /**
   * Stipple origin in surface coordinates: the GC tile-stipple origin shifted by the drawable's
   * offset on its surface.
   */
  protected Point patOriginInSrc;
  /**
   * Widened copy of a narrow stipple, or null when the pixmap's own storage is read;
   * replicatedStride is its row length in int words.
   */
  protected int[] replicatedSrc;
  protected int replicatedStride;

  static final int CHUNK_SIZE = 32;
  static final int HIGH_ORDER_BIT = 0x80000000;

  @Override
  public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {

    reducedAnd = gc.getReducedAND();
    reducedXor = gc.getReducedXOR();
    compositeClip = gc.getBackedCompositeClip();
    // The stipple is rebuilt only on first use or when the stipple or its origin changed, while
    // the raster-op values and clip are refreshed on every call.
    if ((surfaceSrc == null) || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
      // Cleared first so that a wider new stipple, which is not replicated, is read from its own
      // storage in fillSpans.
      replicatedSrc = null;
      Pixmap pixmap = gc.getStipplePixmap();
      assert (pixmap != null);
      sw = pixmap.getWidth();
      sh = pixmap.getHeight();
      surfaceSrc = pixmap.getDDXDrawable();
      Point patternShift = getDstOriginToSurfaceOffset(gc);
      patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y
          + patternShift.y);
      this.replicateStipple();
    }
  }

  /**
   * Image pattern with width &lt;= 32 do not line up with 32 bit spans
   * on the hardware. To deal with this, we replicate the source bitmap until the replicated
   * pattern is at least 4*32 bits wide. This replicated pattern starts out on a 32-bit boundary.
   * Since both src and dst are WORD aligned in this routine, we don't need to do any shifting
   * to line up the 2 drawables.
   */
  public void replicateStipple() {
    // Wider stipples are left as they are; execute then reads them straight from the pixmap
    // storage.
    if (sw <= CHUNK_SIZE) {
      surfaceSrc.acquireDrawingSurface();
      try {
        src = surfaceSrc.getBuffer();
        srcRawStorage = (int[]) src.getRawStorage();
        // Only the first word of each row is read below, since sw is at most 32; the stride is
        // shifted right by two to step the int array a row at a time.
        sstride = src.getStride() >> 2;

        // Smallest number of copies reaching 128 bits; e.g. sw = 24 gives (128 + 23) / 24 = 6
        // copies, newWidth 144 and replicatedStride (144 + 31) >> 5 = 5 words.
        int replicationFactor = (4 * CHUNK_SIZE + sw - 1) / sw;
        int newWidth = replicationFactor * sw;
        replicatedStride = (newWidth + CHUNK_SIZE - 1) >> 5;
        replicatedSrc = new int[replicatedStride * sh];
        for (int h = 0; h < sh; ++h) {
          // Selects the top sw bits, where the row's pixels sit most significant bit first; the
          // long shift lets sw = 32 give a mask of all ones.
          int mask = ((int) (((long) 1 << sw) - 1)) << (32 - sw);
          int srcBits = srcRawStorage[h * sstride] & mask;

          int nBitsToReplicate = newWidth;
          int srcOffset = h * replicatedStride;
          int nBitsRemainingInWord = 32;

          while (nBitsToReplicate > 0) {

            // Replicate a single replication factor's worth of bits
            // into the current word.
            replicatedSrc[srcOffset] |= srcBits & mask & (int) (((long) 1 << nBitsRemainingInWord) - 1);

            // how many bits did we use?
            int nBitsJustDone = Math.min(sw, nBitsRemainingInWord);
            // The copy did not fit in the current word, so its leading bits, which rotation has
            // moved to the top, go into the next word; with sw = 24 the second copy puts 8 bits at
            // the bottom of word 0 and 16 at the top of word 1.
            if (nBitsJustDone < sw) {
              srcOffset++;
              int nLeadingBits = sw - nBitsJustDone;
              int leadingBitMask = (int) ((((long) 1 << nLeadingBits) - 1)) << (32 - nLeadingBits);
              replicatedSrc[srcOffset] |= (srcBits & mask) & leadingBitMask;
              // Adding 32 here and subtracting sw below leaves the free bits of the new word, 32 +
              // 8 - 24 = 16 in the sw = 24 example.
              nBitsRemainingInWord += 32;
            }
            // Rotating by sw shifts the next copy one period to the right, with bits past bit 0
            // wrapping to the top for the spill above.
            mask = Integer.rotateRight(mask, sw);
            srcBits = Integer.rotateRight(srcBits, sw);

            nBitsToReplicate -= sw;
            nBitsRemainingInWord -= sw;
            if (nBitsRemainingInWord == 0) {
              srcOffset++;
              nBitsRemainingInWord = 32;
            }
          } // replication loop

        }
        // From here on sw is the replicated width, so execute wraps its pattern offset at
        // newWidth.
        sw = newWidth;
      } finally {
        surfaceSrc.releaseDrawingSurface();
      }
    }
  }

  private Point getDstOriginToSurfaceOffset(GC gc) {
    // Converting an empty rectangle at the drawable origin yields the drawable's offset on its
    // surface.
    XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
    return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
  }

  @Override
  public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
    surfaceOwner = pDraw.getDDXDrawable();
    try {
      surfaceSrc.acquireDrawingSurface();
      src = surfaceSrc.getBuffer();
      sstride = src.getStride() >> 2;
      // A replicated stipple replaces the pixmap's storage and stride with the widened array and
      // its own row length.
      srcRawStorage = (replicatedSrc == null) ? (int[]) src.getRawStorage() : replicatedSrc;
      if (replicatedSrc != null) {
        sstride = replicatedStride;
      }

      surfaceOwner.acquireDrawingSurface();
      surfaceBuffer = surfaceOwner.getBuffer();
      // The pixel stride serves as the row length of the int array, so a pixel sits at index y *
      // dstride + x.
      dstPixelStride = surfaceBuffer.getPixelStride();
      dstride = dstPixelStride;
      dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
      Point p = surfaceOwner.convertPointToSurface(new Point());
      xBias = p.x;
      yBias = p.y;

      dirtyX1 = Integer.MAX_VALUE;
      dirtyY1 = Integer.MAX_VALUE;
      dirtyX2 = Integer.MIN_VALUE;
      dirtyY2 = Integer.MIN_VALUE;

      // Fills spans clipped by each of the clip rects
      for (Box box : compositeClip) {
        // Each clip box needs a full pass over the spans, so the iterator is restarted for every
        // box.
        spanIterator.rewind();
        fillClippedSpans(spanIterator, box);
      }

      // We only manage to update a dirty rect if any of the fillClippedSpans
      // actually performs some useful work. This won't happen if the compositeClip
      // is empty or if there are no valid spans.
      if (dirtyX1 != Integer.MAX_VALUE) {
        RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
            new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
        // The bounding box can span gaps between clip boxes; intersecting with the clip in surface
        // coordinates keeps only the area that could have been drawn.
        dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
        surfaceOwner.dirtyRegion(dirtyArea);
      }
    } finally {
      // Both surfaces are released even when filling throws.
      surfaceSrc.releaseDrawingSurface();
      surfaceOwner.releaseDrawingSurface();
    }
  }

  private void fillClippedSpans(SpanIterator spanIterator, Box box) {
    while (spanIterator.isCurrentSpanValid()) {
      int row = spanIterator.getY();
      // Box bounds are half-open: Y1 to Y2 and X1 to X2, upper bounds exclusive.
      if ((row >= box.getY1()) && (row < box.getY2())) {
        int x = spanIterator.getX();
        int lastCol = x + spanIterator.getWidth();
        // Ignore spans completely outside of the clipping rectangle
        if ((lastCol >= box.getX1()) && (x < box.getX2())) {
          // Clip the span to the box rect, this avoids per pixel clipping
          if (x < box.getX1()) x = box.getX1();
          if (lastCol > box.getX2()) lastCol = box.getX2();

          int biasRow = row + yBias;
          int biasCol = x + xBias;
          int biasLastCol = lastCol + xBias;

          if (dirtyX1 > biasCol) dirtyX1 = biasCol;
          if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
          if (dirtyY1 > biasRow) dirtyY1 = biasRow;
          // Y2 stays one past the lowest row drawn so the dirty box is half-open like the clip
          // boxes.
          if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

          int width = (lastCol - x);
          execute(x, row, width);
        }
      }
      spanIterator.advanceToNextSpan();
    }
  }

  public void execute(int x, int y, int width) {
    int pdst;

    x += xBias;
    y += yBias;
    // Stipple row for this destination row, from GC.computeOffset with the pattern origin and
    // height.
    int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
    while (width > 0) {
      int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
      // Each pass ends at the pattern's right edge so the source offset can wrap; e.g. sw = 128,
      // offset 100 and width 60 give a first pass of 28 pixels and a second for the remaining 32.
      int copyWidth = Math.min(width, sw - xOriginInSrc);
      pdst = y * dstride + x;
      // Bits are read most significant first: srcOff is the int word and srcBitOff the bit within
      // it, counted down from bit 31.
      int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
      int srcBitOff = (xOriginInSrc & 31);
      int width1 = copyWidth;
      int mask;
      if (srcBitOff > 0) {
        int srcWord = srcRawStorage[srcOff++];
        if (srcWord == 0) {
          // An all-zero word draws nothing, so its 32 - srcBitOff pixels are skipped; this can
          // take width1 below zero when the pass ends inside the word, and the loops below then do
          // nothing.
          int skip = CHUNK_SIZE - srcBitOff;
          pdst += skip;
          width1 -= skip;
        } else {
          // Starts at the bit for srcBitOff and stops at the end of the word or when the pass
          // width runs out.
          for (mask = (1 << ((31 - srcBitOff))); (mask != 0) && (width1 > 0); mask = mask >>> 1, --width1) {
            if ((srcWord & mask) != 0) {
              // Set bits apply AND then XOR with the reduced values; clear bits leave the pixel as
              // it is.
              dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedAnd) ^ reducedXor;
            }
            ++pdst;
          }
        }
      }

      // Whole 32-pixel words; an all-zero word skips its pixels without touching the destination.
      while (width1 >= CHUNK_SIZE) {
        width1 -= CHUNK_SIZE;
        int srcWord = srcRawStorage[srcOff++];
        if (srcWord == 0) {
          pdst += CHUNK_SIZE;
          continue;
        }

        for (mask = HIGH_ORDER_BIT; mask != 0; mask = mask >>> 1) {
          if ((srcWord & mask) != 0) {
            int t = dstRawStorage[pdst] & reducedAnd;
            dstRawStorage[pdst] = t ^ reducedXor;
          }
          ++pdst;
        }
      }

      if (width1 > 0) {
        // The loop stops when mask reaches this bit, so exactly width1 leading bits are used; e.g.
        // width1 = 5 gives 1 << 26, after bits 31 to 27.
        int lastChunkMask = 1 << ((CHUNK_SIZE - width1) - 1);
        int srcWord = srcRawStorage[srcOff];
        if (srcWord != 0) {
          for (mask = HIGH_ORDER_BIT; mask != lastChunkMask; mask = mask >>> 1) {
            if ((srcWord & mask) != 0) {
              dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedAnd) ^ reducedXor;
            }
            ++pdst;
          }
        }
      }
      // x moves past the copied pixels so the next pass recomputes its source offset from the new
      // position.
      width -= copyWidth;
      x += copyWidth;
    }
  }
}
