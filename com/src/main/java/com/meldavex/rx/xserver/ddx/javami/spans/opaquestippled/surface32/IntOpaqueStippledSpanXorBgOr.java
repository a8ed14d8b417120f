/*
 * Fills spans with an opaque stipple on a 32-bit int surface: pixels under set stipple bits are
 * XORed with the GC's reduced foreground XOR value, and the rest are ORed with its reduced
 * background XOR value. validate caches those values, the composite clip and the stipple state,
 * and must run before fillSpans, which reads all of them. fillSpans locks the stipple and
 * destination surfaces, passes every span through each clip box to execute, and marks the bounding
 * box of what it drew as dirty before releasing both surfaces.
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

public class IntOpaqueStippledSpanXorBgOr implements IGCOpsFillSpans {
  private IDDXDrawable surfaceOwner;
  private ISurfaceBuffer surfaceBuffer;
  private int dstPixelStride;
  private int[] dstRawStorage;
  protected int[] srcRawStorage;
  private int reducedXor;
  private int reducedBgXor;
  private int xBias, yBias;
  /**
   * Bounding box of the written pixels in surface coordinates, with X2 and Y2 exclusive; dirtyX1
   * still at Integer.MAX_VALUE means nothing was drawn.
   */
  private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;
  private Region compositeClip;
  private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple,
      GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);
  protected ISurfaceBuffer src;
  protected int sstride;
  protected int dstride;
  protected IHasSurface surfaceSrc;
  protected int sw;
  protected int sh;
  protected Point patOriginInSrc;
  /**
   * When non-null, fillSpans reads stipple bits from this array using replicatedStride instead of
   * the stipple surface; validate clears it whenever it reloads the stipple.
   */
  protected int[] replicatedSrc;
  protected int replicatedStride;
  static final int CHUNK_SIZE = 32;
  static final int HIGH_ORDER_BIT = 0x80000000;

  @Override
  public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    this.reducedXor = gc.getReducedXOR();
    this.reducedBgXor = gc.getReducedBgXOR();
    this.compositeClip = gc.getBackedCompositeClip();

    // Stipple size, surface and origin are reloaded on the first call or when the stipple or
    // either origin coordinate changed, while the raster values and clip are refreshed on every
    // call.
    if (this.surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
      this.replicatedSrc = null;

      Pixmap pixmap = gc.getStipplePixmap();
      assert (pixmap != null);
      this.sw = pixmap.getWidth();
      this.sh = pixmap.getHeight();

      this.surfaceSrc = pixmap.getDDXDrawable();

      Point patternShift = getDstOriginToSurfaceOffset(gc);
      this.patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
    }
  }

  private Point getDstOriginToSurfaceOffset(GC gc) {
    // Translating an empty rectangle at (0,0) gives the place where the drawable's origin lies on
    // its backing surface.
    XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
    return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
  }

  @Override
  public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
    this.surfaceOwner = pDraw.getDDXDrawable();

    try {
      this.surfaceSrc.acquireDrawingSurface();
      this.src = this.surfaceSrc.getBuffer();
      // The stride is divided by four so that sstride counts ints, matching how execute indexes
      // the raw int array.
      this.sstride = this.src.getStride() >> 2;
      this.srcRawStorage = this.replicatedSrc == null ? ((int[]) this.src.getRawStorage()) : this.replicatedSrc;
      if (this.replicatedSrc != null) {
        this.sstride = this.replicatedStride;
      }

      this.surfaceOwner.acquireDrawingSurface();

      this.surfaceBuffer = this.surfaceOwner.getBuffer();
      this.dstPixelStride = this.surfaceBuffer.getPixelStride();
      this.dstride = this.dstPixelStride;
      this.dstRawStorage = (int[]) this.surfaceBuffer.getRawStorage();
      Point p = this.surfaceOwner.convertPointToSurface(new Point());
      this.xBias = p.x;
      this.yBias = p.y;

      this.dirtyX1 = Integer.MAX_VALUE;
      this.dirtyY1 = Integer.MAX_VALUE;
      this.dirtyX2 = Integer.MIN_VALUE;
      this.dirtyY2 = Integer.MIN_VALUE;

      for (Box box : this.compositeClip) {
        // Each clip box needs the full span list, so the iterator is rewound before every box.
        spanIterator.rewind();
        fillClippedSpans(spanIterator, box);
      }

      if (this.dirtyX1 != Integer.MAX_VALUE) {
        RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
        // The intersection keeps the dirty area out of any parts of the bounding box that the clip
        // does not cover.
        dirtyArea.intersect(this.surfaceOwner.convertRegionToSurface(this.compositeClip));
        this.surfaceOwner.dirtyRegion(dirtyArea);
      }
    } finally {
      this.surfaceSrc.releaseDrawingSurface();
      this.surfaceOwner.releaseDrawingSurface();
    }
  }

  /**
   * Draws the parts of all spans that fall inside one clip box, treating a span as covering x up
   * to but not including x + width. Example: a span at x = 5 of width 10 against a box from x1 = 8
   * to x2 = 12 is cut to x = 8 and lastCol = 12, so execute gets width 4.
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

          {
            int biasRow = row + this.yBias;
            int biasCol = x + this.xBias;
            int biasLastCol = lastCol + this.xBias;
            if (this.dirtyX1 > biasCol) {
              this.dirtyX1 = biasCol;
            }
            if (this.dirtyX2 < biasLastCol) {
              this.dirtyX2 = biasLastCol;
            }
            if (this.dirtyY1 > biasRow) {
              this.dirtyY1 = biasRow;
            }
            if (this.dirtyY2 <= biasRow) {
              this.dirtyY2 = biasRow + 1;
            }
          }

          int width = lastCol - x;
          execute(x, row, width);
        }
      }

      spanIterator.advanceToNextSpan();
    }
  }

  /**
   * Fills one span: pixels under set stipple bits are XORed with the foreground,
   * the others are ORed with the background.
   */
  public void execute(int x, int y, int width) {
    x = x + this.xBias;
    y = y + this.yBias;
    int yOriginInSrc = GC.computeOffset(y, this.patOriginInSrc.y, this.sh);

    while (width > 0) {
      // xOriginInSrc is used as a column within the stipple, so copyWidth stops at the stipple's
      // right edge, and the next pass recomputes the column from the advanced x. Example: sw = 16,
      // column 10 and width 20 draw 6 pixels in this pass and leave 14 for the next.
      int xOriginInSrc = GC.computeOffset(x, this.patOriginInSrc.x, this.sw);

      int copyWidth = Math.min(width, this.sw - xOriginInSrc);

      int pdst = y * this.dstride + x;

      {
        // Stipple bits are packed 32 per int, most significant bit first, so column 37 is bit 5
        // from the top of the row's second word.
        int srcOff = yOriginInSrc * this.sstride + (xOriginInSrc >> 5);
        int srcBitOff = xOriginInSrc & 0x1f;

        int width1 = copyWidth;

        // A column that is not on a word boundary first uses the rest of its word; with srcBitOff
        // = 5 the mask starts at 1 << 26 and covers up to 27 pixels, ending early if the span is
        // shorter.
        if (srcBitOff > 0) {
          int srcWord = this.srcRawStorage[srcOff++];
          for (int i = 1 << (CHUNK_SIZE - 1 - srcBitOff); i != 0 && width1 > 0; i >>>= 1, width1--) {
            if ((srcWord & i) != 0) {
              this.dstRawStorage[pdst] ^= this.reducedXor;
            } else {
              this.dstRawStorage[pdst] |= this.reducedBgXor;
            }
            pdst++;
          }
        }

        while (width1 >= CHUNK_SIZE) {
          width1 -= CHUNK_SIZE;
          int srcWord = this.srcRawStorage[srcOff++];
          for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
            if ((srcWord & i) != 0) {
              this.dstRawStorage[pdst] ^= this.reducedXor;
            } else {
              this.dstRawStorage[pdst] |= this.reducedBgXor;
            }
            pdst++;
          }
        }

        if (width1 > 0) {
          // The tail loop stops when the mask reaches this bit, so it covers exactly width1
          // pixels; with width1 = 3 it visits bits 31, 30 and 29 and stops at 1 << 28.
          int lastChunkMask = 1 << (CHUNK_SIZE - width1 - 1);
          int srcWord = this.srcRawStorage[srcOff];
          for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
            if ((srcWord & i) != 0) {
              this.dstRawStorage[pdst] ^= this.reducedXor;
            } else {
              this.dstRawStorage[pdst] |= this.reducedBgXor;
            }
            pdst++;
          }
        }
      }

      width -= copyWidth;
      x += copyWidth;
    }
  }
}
