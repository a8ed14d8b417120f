/*
 * Draws an opaque stipple into spans of a one-byte-per-pixel surface, reading a packed 1-bit
 * pattern from the GC's stipple pixmap. Where the pattern bit is set, the pixel is XORed with the
 * reduced XOR value; where it is clear, the pixel is replaced by the reduced background XOR value
 * without its old value being read. validate caches GC state and the stipple, so it must run
 * before fillSpans. fillSpans locks the source and destination surfaces and passes each span
 * through fillClippedSpans once per clip box; execute writes the pixels, and fillSpans then
 * reports the union of drawn spans as dirty.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8;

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
 * Doesn't replicate the pattern before use, it applies "modular" arithmetic to
 * access any point in the source pattern.
 */
@SuppressWarnings("unused")
public class ByteOpaqueStippledSpanXorBgCopy implements IGCOpsFillSpans {
  private IDDXDrawable surfaceOwner;
  private ISurfaceBuffer surfaceBuffer;
  private int dstPixelStride;
  private byte[] dstRawStorage;
  private int[] srcRawStorage;
  private byte reducedXor;
  /**
   * The background byte is stored into pixels as is, not combined with them.
   */
  private byte reducedBgXor;
  private int xBias;
  private int yBias;
  /**
   * Bounds of the drawn area in surface coordinates, with exclusive X2 and Y2. While the MAX/MIN
   * starting values remain, no span was drawn.
   */
  private int dirtyX1;
  private int dirtyX2;
  private int dirtyY1;
  private int dirtyY2;
  private Region compositeClip;
  /**
   * Changes to the stipple or its origin invalidate the cached pattern state held below.
   */
  private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
      EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin,
          GCChangeAttributes.GCTileStipYOrigin);
  protected ISurfaceBuffer src;
  protected int sstride;
  protected int dstride;
  protected IHasSurface surfaceSrc;
  protected int sw;
  protected int sh;
  protected Point patOriginInSrc;
  /**
   * If set, this array and replicatedStride replace the stipple's raw storage as the pattern
   * source. Reloading the stipple clears it.
   */
  protected int[] replicatedSrc;
  protected int replicatedStride;
  final static int CHUNK_SIZE = 32;
  /**
   * A negative int, shifted with >>>, so a single set bit walks down to 0 in 32 steps.
   */
  final static int HIGH_ORDER_BIT = (1 << (CHUNK_SIZE - 1));


  @Override
  public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    reducedXor = (byte) gc.getReducedXOR();
    reducedBgXor = (byte) gc.getReducedBgXOR();
    compositeClip = gc.getBackedCompositeClip();
    // The stipple is reloaded only on first use or after a stipple or origin change; the reduced
    // values and the clip are taken fresh on every call.
    if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
      replicatedSrc = null;
      Pixmap pixmap = gc.getStipplePixmap();
      assert pixmap != null;
      sw = pixmap.getWidth();
      sh = pixmap.getHeight();
      surfaceSrc = pixmap.getDDXDrawable();
      Point patternShift = getDstOriginToSurfaceOffset(gc);
      // The stipple origin shifted by the drawable's offset in its surface, so pattern lookups use
      // surface coordinates.
      patOriginInSrc =
          new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y
              + patternShift.y);
    }
  }

  private Point getDstOriginToSurfaceOffset(GC gc) {
    XRectangle dstBorderOffset =
        gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
    return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
  }


  @Override
  public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
    surfaceOwner = pDraw.getDDXDrawable();
    try {
      surfaceSrc.acquireDrawingSurface();
      src = surfaceSrc.getBuffer();
      // The byte stride divided by 4 gives the row length in int words.
      sstride = src.getStride() >> 2;
      srcRawStorage =
          (replicatedSrc == null ? (int[]) src.getRawStorage()
                  : replicatedSrc);
      if (replicatedSrc != null)
        sstride = replicatedStride;


      surfaceOwner.acquireDrawingSurface();
      surfaceBuffer = surfaceOwner.getBuffer();
      dstPixelStride = surfaceBuffer.getPixelStride();
      dstride = dstPixelStride; // Assumes 1 byte per pixel
      dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
      Point p = surfaceOwner.convertPointToSurface(new Point());
      xBias = p.x;
      yBias = p.y;
      dirtyX1 = Integer.MAX_VALUE;
      dirtyY1 = Integer.MAX_VALUE;
      dirtyX2 = Integer.MIN_VALUE;
      dirtyY2 = Integer.MIN_VALUE;
      // The spans are replayed in full for each clip box, each pass starting from a rewound
      // iterator.
      for (Box box : compositeClip) {
        spanIterator.rewind();
        fillClippedSpans(spanIterator, box);
      }
      if (dirtyX1 != Integer.MAX_VALUE) {
        RegionWriter dirtyArea =
            RegionFactory.getInstance().createRegionWriter(
                new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
        // The intersection with the clip drops parts of the bounding box that no clip box covers.
        dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
        surfaceOwner.dirtyRegion(dirtyArea);
      }
    } finally {
      // The finally block releases both surfaces even if drawing throws.
      surfaceSrc.releaseDrawingSurface();
      surfaceOwner.releaseDrawingSurface();
    }
  }

  private void fillClippedSpans(SpanIterator spanIterator, Box box) {
    while (spanIterator.isCurrentSpanValid()) {
      int row = spanIterator.getY();
      if (row >= box.getY1() && row < box.getY2()) {
        int x = spanIterator.getX();
        int lastCol = x + spanIterator.getWidth();
        // Clipping against the exclusive lastCol: a span at x=25 of width 10 in a box from X1=20
        // to X2=30 becomes x=25 to 30, a width of 5.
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
          if (dirtyX1 > biasCol)
            dirtyX1 = biasCol;
          if (dirtyX2 < biasLastCol)
            dirtyX2 = biasLastCol;
          if (dirtyY1 > biasRow)
            dirtyY1 = biasRow;
          if (dirtyY2 <= biasRow)
            dirtyY2 = biasRow + 1;
          int width = lastCol - x;
          execute(x, row, width);
        }
      }
      spanIterator.advanceToNextSpan();
    }
  }

  // TODO: Can reduce some computation cost by processing chunks and not
  // iterating through pattern bit by bit.
  public void execute(int x, int y, int width) {
    x += xBias;
    y += yBias;
    int pdst; // the index in dst buffer where single pixel is accessed.
    // The pattern row is fixed for the span, so it is computed once.
    int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
    while (width > 0) {
      // copyWidth stops each pass at the end of the pattern row. With sw=8, a pattern column of 5
      // and width 12, the first pass covers 3 pixels and the rest continue in later passes.
      int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
      // Copy at most up to the end of the pattern row; the rest wraps around.
      int copyWidth = Math.min(width, sw - xOriginInSrc);

      pdst = y * dstride + x;
      // The row's word index plus the column divided by 32 selects the word; the low five bits
      // give the bit position, counted from the most significant bit.
      int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
      int srcBitOff = xOriginInSrc & 0x1F;
      int srcWord;


      int width1 = copyWidth;

      // Used only for an unaligned start; the loop stops at bit 0 of the word or when width1
      // reaches 0.
      if (srcBitOff > 0) {
        // We need have to first use some bits in this word, but we might
        // actually need all of the higher bits. So for the initial
        // copy, we can have to repeat the inner loop.

        srcWord = srcRawStorage[srcOff++];
        // Setting msMask to have 1 in the same relative MSB location as
        // the next pixel to copy in srcWord.
        for (int msMask = (1 << (CHUNK_SIZE - srcBitOff - 1)); msMask != 0 && width1 > 0; msMask >>>= 1, width1--) {
          if ((srcWord & msMask) != 0) {
            dstRawStorage[pdst] ^= reducedXor;
          } else {
            // A clear bit overwrites the pixel with the background byte whatever its old value,
            // unlike the XOR for set bits.
            dstRawStorage[pdst] = reducedBgXor;
          }
          pdst++;
        }
      }
      // Now we can copy the middle bits.
      int msMask;

      // Full 32-bit words are each consumed in one pass of the inner loop.
      while (width1 >= CHUNK_SIZE) {
        width1 -= CHUNK_SIZE;
        // Setting msMask to have 1 in MSB location
        srcWord = srcRawStorage[srcOff++];
        for (msMask = HIGH_ORDER_BIT; msMask != 0; msMask >>>= 1) {
          if ((srcWord & msMask) != 0) {
            dstRawStorage[pdst] ^= reducedXor;
          } else {
            dstRawStorage[pdst] = reducedBgXor;
          }
          pdst++;
        }
      }
      // Now we can copy the last bits.
      if (width1 > 0) {
        // The loop stops when msMask reaches this mask, so width1 bits are processed: width1=5
        // gives 1<<26 and covers bits 31 to 27.
        int lastChunkMask = (1 << (CHUNK_SIZE - width1 - 1));
        srcWord = srcRawStorage[srcOff];
        for (msMask = HIGH_ORDER_BIT; msMask != lastChunkMask; msMask >>>= 1) {
          if ((srcWord & msMask) != 0) {
            dstRawStorage[pdst] ^= reducedXor;
          } else {
            dstRawStorage[pdst] = reducedBgXor;
          }
          pdst++;
        }
      }

      // Prepare for next segment of this span.
      width -= copyWidth;
      x += copyWidth;
    }// Done with span
  }

}
