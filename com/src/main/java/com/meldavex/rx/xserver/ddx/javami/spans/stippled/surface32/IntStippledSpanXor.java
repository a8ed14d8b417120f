/*
 * Fills spans through a monochrome stipple on a 32-bit-per-pixel surface by XOR-ing the GC's
 * reduced XOR value into each pixel whose stipple bit is set, leaving pixels under clear bits as
 * they are. validate caches the XOR value and composite clip, and, on first use or when the
 * stipple or its origin changes, reloads the stipple and widens those of at most 32 pixels via
 * replicateStipple. fillSpans locks the stipple and destination surfaces, runs fillClippedSpans
 * over all spans once per clip box, and execute walks the stipple bits most significant first. The
 * touched area, tracked as a bounding box in surface coordinates, is marked dirty once every box
 * is done.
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

public class IntStippledSpanXor implements IGCOpsFillSpans {
  private IDDXDrawable surfaceOwner;

  private ISurfaceBuffer surfaceBuffer;

  private int dstPixelStride;

  private int[] dstRawStorage;

  protected int[] srcRawStorage;

  private int reducedXor;

  /**
   * Drawable-to-surface offset set in fillSpans and added inside execute, not by its callers.
   */
  private int xBias;

  private int yBias;

  /**
   * Half-open bounding box of the pixels written by one fillSpans call, in surface coordinates,
   * reset to sentinel extremes at the start of each call.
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
   * Stipple width; replicateStipple overwrites it with the widened width, and validate reloads it
   * from the pixmap before any rebuild.
   */
  protected int sw;
  protected int sh;
  /**
   * GC tile-stipple origin moved into surface coordinates by the drawable's offset.
   */
  protected Point patOriginInSrc;
  /**
   * Widened stipple rows, or null when the pixmap's storage is used directly; replicatedStride
   * gives its int words per row.
   */
  protected int[] replicatedSrc;
  protected int replicatedStride;

  static final int CHUNK_SIZE = 32;
  static final int HIGH_ORDER_BIT = 0x80000000;

  @Override
  public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    reducedXor = gc.getReducedXOR();
    compositeClip = gc.getBackedCompositeClip();
    // The raster-op value and clip are refreshed each time, but the stipple is only rebuilt when
    // none is loaded or the stipple or its origin changed.
    if ((surfaceSrc == null) || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
      // Reset so a new stipple wider than 32, which is not replicated, falls back to the pixmap
      // storage.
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
    // Only stipples that fit in one word are widened; wider ones are read directly.
    if (sw <= CHUNK_SIZE) {
      surfaceSrc.acquireDrawingSurface();
      try {
        src = surfaceSrc.getBuffer();
        srcRawStorage = (int[]) src.getRawStorage();
        sstride = src.getStride() >> 2;

        // Rounds 128 up to a multiple of sw; e.g. sw = 10 gives 13 copies, newWidth 130 and
        // replicatedStride (130 + 31) >> 5 = 5 words.
        int replicationFactor = (4 * CHUNK_SIZE + sw - 1) / sw;
        int newWidth = replicationFactor * sw;
        replicatedStride = (newWidth + CHUNK_SIZE - 1) >> 5;
        replicatedSrc = new int[replicatedStride * sh];
        for (int h = 0; h < sh; ++h) {
          // Keeps the top sw bits of the row's first word; the long shift makes sw = 32 produce
          // all ones instead of wrapping.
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
            // A copy that crosses a word boundary writes its remaining leading bits, rotated to
            // the top, into the next word; with sw = 10 the fourth copy puts 2 bits at the bottom
            // of word 0 and 8 at the top of word 1.
            if (nBitsJustDone < sw) {
              srcOffset++;
              int nLeadingBits = sw - nBitsJustDone;
              int leadingBitMask = (int) ((((long) 1 << nLeadingBits) - 1)) << (32 - nLeadingBits);
              replicatedSrc[srcOffset] |= (srcBits & mask) & leadingBitMask;
              // Together with the subtraction below this leaves the free bits of the new word: 32
              // + 2 - 10 = 24 in the sw = 10 example.
              nBitsRemainingInWord += 32;
            }
            // Rotating by sw places the next copy one period further right, with overflow wrapping
            // to the top bits for the spill.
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
        // execute now wraps the pattern at the replicated width.
        sw = newWidth;
      } finally {
        surfaceSrc.releaseDrawingSurface();
      }
    }
  }

  private Point getDstOriginToSurfaceOffset(GC gc) {
    // The surface position of an empty rectangle at the drawable origin is the drawable's offset
    // on its surface.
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
      // The widened array, when present, replaces both the pixmap storage and its stride.
      srcRawStorage = (replicatedSrc == null) ? (int[]) src.getRawStorage() : replicatedSrc;
      if (replicatedSrc != null) {
        sstride = replicatedStride;
      }

      surfaceOwner.acquireDrawingSurface();
      surfaceBuffer = surfaceOwner.getBuffer();
      // Row length of the destination int array, used as y * dstride + x.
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
        // The span list is walked again for each clip box, so it is rewound first.
        spanIterator.rewind();
        fillClippedSpans(spanIterator, box);
      }

      // We only manage to update a dirty rect if any of the fillClippedSpans
      // actually performs some useful work. This won't happen if the compositeClip
      // is empty or if there are no valid spans.
      if (dirtyX1 != Integer.MAX_VALUE) {
        RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
            new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
        // Clipping the bounding box to the surface-coordinate clip drops any gaps between boxes
        // that were never drawn.
        dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
        surfaceOwner.dirtyRegion(dirtyArea);
      }
    } finally {
      // Release of both surfaces happens even if filling throws.
      surfaceSrc.releaseDrawingSurface();
      surfaceOwner.releaseDrawingSurface();
    }
  }

  private void fillClippedSpans(SpanIterator spanIterator, Box box) {
    while (spanIterator.isCurrentSpanValid()) {
      int row = spanIterator.getY();
      // Clip boxes exclude their Y2 row and X2 column.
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
          // Keeping Y2 one past the lowest row drawn keeps the dirty box half-open.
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
    // Source row for this destination row, from GC.computeOffset with the pattern origin and
    // height.
    int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
    while (width > 0) {
      int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
      // A pass covers at most the rest of the pattern period; e.g. sw = 128, offset 120 and width
      // 20 give passes of 8 and 12 pixels.
      int copyWidth = Math.min(width, sw - xOriginInSrc);
      pdst = y * dstride + x;
      // srcOff selects the int word and srcBitOff the bit within it, with pixel 0 of a word at bit
      // 31.
      int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
      int srcBitOff = (xOriginInSrc & 31);
      int width1 = copyWidth;
      int mask;
      if (srcBitOff > 0) {
        int srcWord = srcRawStorage[srcOff++];
        if (srcWord == 0) {
          // A zero word XORs nothing, so its remaining 32 - srcBitOff pixels are skipped; width1
          // can go negative if the pass ended inside it, which stops the later loops.
          int skip = CHUNK_SIZE - srcBitOff;
          pdst += skip;
          width1 -= skip;
        } else {
          // Walks from the bit at srcBitOff until the word or the pass width runs out.
          for (mask = (1 << ((31 - srcBitOff))); (mask != 0) && (width1 > 0); mask = mask >>> 1, --width1) {
            if ((srcWord & mask) != 0) {
              // XOR applies only under set stipple bits; pixels under clear bits are untouched.
              dstRawStorage[pdst] ^= reducedXor;
            }
            ++pdst;
          }
        }
      }

      // Whole 32-pixel words; zero words advance the destination without writing.
      while (width1 >= CHUNK_SIZE) {
        width1 -= CHUNK_SIZE;
        int srcWord = srcRawStorage[srcOff++];
        if (srcWord == 0) {
          pdst += CHUNK_SIZE;
          continue;
        }

        for (mask = HIGH_ORDER_BIT; mask != 0; mask = mask >>> 1) {
          if ((srcWord & mask) != 0) {
            dstRawStorage[pdst] ^= reducedXor;
          }
          ++pdst;
        }
      }

      if (width1 > 0) {
        // Iteration ends when mask reaches this bit, so width1 top bits are used; e.g. width1 = 3
        // gives 1 << 28, after bits 31 to 29.
        int lastChunkMask = 1 << ((CHUNK_SIZE - width1) - 1);
        int srcWord = srcRawStorage[srcOff];
        if (srcWord != 0) {
          for (mask = HIGH_ORDER_BIT; mask != lastChunkMask; mask = mask >>> 1) {
            if ((srcWord & mask) != 0) {
              dstRawStorage[pdst] ^= reducedXor;
            }
            ++pdst;
          }
        }
      }
      // Advancing x makes the next pass compute its source offset from the new position.
      width -= copyWidth;
      x += copyWidth;
    }
  }
}
