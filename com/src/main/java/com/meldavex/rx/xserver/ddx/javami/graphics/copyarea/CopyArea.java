/*
 * Copies rectangular pixel areas between two drawables' surface buffers, or within one, through a
 * pixel iterator built from the graphics context. Calls must run in the order validate, init, any
 * number of copyBox calls, then cleanup. validate builds the tiled function and its iterator. init
 * acquires the surfaces, reads their buffers and strides, and may swap in a direct int copier.
 * cleanup releases what init acquired. Each copyBox turns coordinates into buffer offsets and
 * picks an order that never overwrites unread source pixels in a shared buffer.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.copyarea;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.copybit.CopyIntToInt;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsValidate;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.awt.Point;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Implementation of copy area. This depends directly on a surface buffer representation.
 */
public class CopyArea implements IGCOpsValidate {

  protected @Nullable IDDXDrawable srcSurface = null;
  protected @Nullable IDDXDrawable dstSurface = null;
  protected @Nullable ISurfaceBuffer dstBuffer = null;
  protected @Nullable ISurfaceBuffer srcBuffer = null;
  /**
   * Pixel strides set by init; the row loops add one of these to an offset for each row step.
   */
  protected int sstride = 0;
  protected int dstride = 0;

  private GC gc;
  protected @Nullable TiledFunc func = null;
  protected @Nullable ITiledPixelIterator pixelIterator = null;
  /**
   * True when source and destination share a surface or a buffer; only then can the two areas
   * overlap, so getCopyOrder tests overlap only in this case.
   */
  protected boolean isIntraSurface = false;

  @Override
  public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    this.gc = gc;

    // Rebuilds the function and iterator on first use, while func is still null, or when the
    // changed attributes affect tiled drawing; otherwise the previous ones are kept.
    if ( isNewObject()
         || TiledFunc.isAffected(stateChanges) ) {
      func = TiledFunc.factory(gc);
      pixelIterator = TiledPixelIterator.factory( func );
    }
  }

  private boolean isNewObject() {
    return func == null;
  }

  /**
   * A shared surface was acquired once by init, so it is released once here.
   */
  public void cleanup() {
    assert( srcSurface != null && dstSurface != null );

    if ( srcSurface != dstSurface ) {
      dstSurface.releaseDrawingSurface();
    }
    srcSurface.releaseDrawingSurface();
  }

  public void copyBox(int dx, int dy, int w, int h, int sx, int sy) {
    assert( srcSurface != null && dstSurface != null );
    assert( srcBuffer != null && dstBuffer != null );

    // Both positions are converted to surface coordinates before they become pixel indexes into
    // the buffers.
    Point srcPoint = srcSurface.convertPointToSurface( new Point(sx, sy) );
    XRectangle dstRect = dstSurface.convertRectToSurface( new XRectangle(dx, dy, w, h) );

    int srcOff = srcBuffer.getPixelIndexForPoint( srcPoint.x, srcPoint.y );
    int dstOff = dstBuffer.getPixelIndexForPoint(dstRect.getX(), dstRect.getY());

    CopyOrder copyOrder = getCopyOrder(w, srcPoint, dstRect);

    switch ( copyOrder ) {
    case WholeBox:
      copyWholeBox( srcOff, dstOff, w, h );
      break;
    case RowsTopDown:
      copyRowsTopDown( srcOff, dstOff, w, h );
      break;
    case RowsBottomUp:
      copyRowsBottomUp( srcOff, dstOff, w, h );
      break;
    case ColumnsLeftRight:
      copyColumnsLeftRight( srcOff, dstOff, w, h );
      break;
    case ColumnsRightLeft:
      copyColumnsRightLeft( srcOff, dstOff, w, h );
      break;
    }

    dirtyDstSurface( dstRect );
  }

  protected void dirtyDstSurface( XRectangle dstRect ) {
    assert( dstSurface != null );

    dstSurface.dirtyRectangle( dstRect );
  }

  private static enum CopyOrder {
    WholeBox, RowsTopDown, RowsBottomUp, ColumnsRightLeft, ColumnsLeftRight
  }

  /**
   * Example: copying within one buffer from y=0 to y=2 with height 5 overlaps, and the source lies
   * above, so rows go bottom up and source rows 2 to 4 are read before they are overwritten. With
   * equal y the shift is horizontal, so columns are walked against the direction of movement.
   */
  protected final CopyOrder getCopyOrder(int w, Point srcPoint, XRectangle dstRect) {
    CopyOrder result;

    if ( isIntraSurface ) {
      // If a naive top-down copy would clobber the source, use another order.
      if ( isBoxOverlap( srcPoint, dstRect ) ) {
        if ( srcPoint.y < dstRect.getY() ) {
          result = CopyOrder.RowsBottomUp;
        } else if ( srcPoint.y > dstRect.getY() ) {
          result = CopyOrder.RowsTopDown;
        }
        else if ( srcPoint.x < dstRect.getX() ) {
          result = CopyOrder.ColumnsRightLeft;
        }
        else {
          result = CopyOrder.ColumnsLeftRight;
        }
      } else if ( w == dstride ) {
        result = CopyOrder.WholeBox;
      } else {
        result = CopyOrder.RowsTopDown;
      }
    } else if ( sstride == dstride && dstride == w ) {
      result = CopyOrder.WholeBox;
    } else {
      result = CopyOrder.RowsTopDown;
    }

    return result;
  }

  /**
   * Places a box of the destination's size at the source point and intersects it with the
   * destination box; a non-empty result means the areas share pixels.
   */
  protected final boolean isBoxOverlap( Point srcPoint, XRectangle dstRect ) {
    // If the boxes intersect, then it's a problem with the naive copy.
    BoxWriter srcBox = new BoxWriter( srcPoint.x,
                                      srcPoint.y,
                                      srcPoint.x + dstRect.getWidth(),
                                      srcPoint.y + dstRect.getHeight() );
    srcBox.intersect( new Box( dstRect ) );
    return !srcBox.isEmpty();
  }

  /**
   * Valid only for contiguous rows, as getCopyOrder ensures; the destination offset goes first to
   * iterate.
   */
  protected final void copyWholeBox( int srcOff, int dstOff, int w, int h ) {
    assert( pixelIterator != null );

    final int len = w * h;
    pixelIterator.iterate( dstOff, srcOff, len );
  }

  protected final void copyRowsTopDown( int srcOff, int dstOff, int w, int h ) {
    assert( pixelIterator != null );

    while ( h-- > 0 ) {
      pixelIterator.iterate( dstOff, srcOff, w );
      dstOff += dstride;
      srcOff += sstride;
    }
  }

  protected final void copyRowsBottomUp( int srcOff, int dstOff, int w, int h ) {
    assert( pixelIterator != null );

    // Offsets start one row past the last and step back before each copy, so h=3 copies the rows
    // at 2, 1, then 0 strides.
    srcOff += h * sstride;
    dstOff += h * dstride;

    while( h-- > 0 ) {
      dstOff -= dstride;
      srcOff -= sstride;
      pixelIterator.iterate( dstOff, srcOff, w );
    }
  }

  /**
   * Used when the source lies right of the destination on the same rows; each column is copied
   * pixel by pixel, leftmost first.
   */
  protected final void copyColumnsLeftRight( int srcOff, int dstOff, int w, int h ) {
    while (w-- > 0) {
      copyColumn( srcOff, dstOff, h );
      ++dstOff;
      ++srcOff;
    }
  }

  protected final void copyColumnsRightLeft( int srcOff, int dstOff, int w, int h ) {
    // Same back-stepping as copyRowsBottomUp, one pixel at a time, so column w-1 is copied first.
    dstOff += w;
    srcOff += w;

    while (w-- > 0) {
      --dstOff;
      --srcOff;
      copyColumn( srcOff, dstOff, h );
    }
  }

  protected final void copyColumn( int srcOff, int dstOff, int h ) {
    assert( pixelIterator != null );

    int dstOffColumn = dstOff;
    int srcOffColumn = srcOff;
    while ( h-- > 0 ) {
      pixelIterator.iterate(dstOffColumn, srcOffColumn, 1);
      dstOffColumn += dstride;
      srcOffColumn += sstride;
    }
  }

  /**
   * Requires validate to have run, since func must already exist.
   */
  public void init(IDDXDrawable pSrcSurface, IDDXDrawable pDstSurface) {
    assert ( func != null );

    srcSurface = pSrcSurface;
    srcSurface.acquireDrawingSurface();
    srcBuffer = srcSurface.getBuffer();
    // For the same drawable the surface is acquired once and its buffer reused, matching the
    // single release in cleanup.
    if ( pSrcSurface == pDstSurface ) {
      dstSurface = srcSurface;
      dstBuffer = srcBuffer;
    } else {
      dstSurface = pDstSurface;
      dstSurface.acquireDrawingSurface();
      dstBuffer = dstSurface.getBuffer();
    }
    sstride = srcBuffer.getPixelStride();
    dstride = dstBuffer.getPixelStride();

    func.setBuffers( dstBuffer, srcBuffer );

    isIntraSurface = srcSurface == dstSurface || srcBuffer == dstBuffer;

    // A plain copy with the default mask between int[]-backed buffers of depth 1 bypasses the
    // tiled function and uses CopyIntToInt on the same buffers.
    if (    gc.getAlu() == GCRop.GXcopy
         && gc.isDefaultMask()
         && srcBuffer.getRawStorage() instanceof int[]
         && dstBuffer.getRawStorage() instanceof int[]
         && srcBuffer.getDepth() == 1
         && dstBuffer.getDepth() == 1
       ) {
      pixelIterator = new CopyIntToInt();
      ((CopyIntToInt)pixelIterator).setBuffers( srcBuffer, dstBuffer );
    }
  }

}
