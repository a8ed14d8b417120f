/*
 * Draws an image deeper than one bit into a destination surface. validate takes the GC and builds
 * a tiled function and iterator. One imageData form wraps a byte array in a source buffer right
 * away. The other only keeps the ByteBuffer until init. init chooses between a direct copy from
 * that buffer into an int-backed destination and the general function working on two surface
 * buffers. execute then copies each destination box, either as one run or row by row. validate
 * must come first, since the byte-array imageData uses the depth it records and init reads the GC.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.images.put;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.depth24.SliceToIntCopyFuncNoPMIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.Order;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Paints a depth>1 image.
 */
public class PutZPixmap implements IPutImage {
  @Nullable
  protected XRectangle wholeRect = null;
  /**
   * src data
   */
  @Nullable
  protected ISurfaceBuffer src = null;

  /**
   * Byte offset of the image inside the byte array. execute turns it into a pixel index.
   */
  protected int srcOffset = 0;
  /**
   * Set only by the ByteBuffer form of imageData, together with sliceSize, its number of image
   * bytes.
   */
  protected ByteBuffer slice;
  private int sliceSize;
  protected int width;
  protected int height;

  @Nullable
  protected ISurfaceBuffer dst = null;
  protected int dstDepth = 0;
  @Nullable
  protected TiledFunc func = null;
  @Nullable
  protected ITiledPixelIterator pixelIterator = null;
  private GC gc;
  private IImageFormats imageFormats;


  @Override
  public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    this.gc = gc;
    dstDepth = gc.getDepth();
    // func is null before the first validate, so the first call always builds both objects.
    if (isNewObject() || TiledFunc.isAffected(stateChanges)) {
      func = TiledFunc.factory(gc);
      pixelIterator = TiledPixelIterator.factory(func);
    }
  }

  @Override
  public void imageData(XRectangle rect, int i, byte[] data, int data_offset, IImageFormats formats) {
    wholeRect = rect;
    width = rect.getWidth();
    height = rect.getHeight();
    // Uses the depth recorded by validate, so validate has to run before this call.
    src = SurfaceBuffer.factory(formats, dstDepth, width, height, data);
    srcOffset = data_offset;
    this.slice = null;
    this.imageFormats = formats;
  }

  @Override
  public void imageData(XRectangle xRectangle, int i, ByteBuffer bytedata, int nbytes, IImageFormats clientImageFormats) {
    wholeRect = xRectangle;
    width = wholeRect.getWidth();
    height = wholeRect.getHeight();
    srcOffset = 0;
    // src is cleared so that init either copies straight from the slice or builds a buffer from
    // it.
    this.src = null;
    this.slice = bytedata;
    sliceSize = nbytes;
    this.imageFormats = clientImageFormats;
  }


  public void init(ISurfaceBuffer surface) {
    dst = surface;
    // Fast path. The destination must be int-backed with depth of at least 24, drawn with a plain
    // copy and the default mask, and the image must have come as a ByteBuffer.
    if (dst.getRawStorage() instanceof int[] && dst.getDepth() >= 24 && gc.getAlu() == GCRop.GXcopy && gc.isDefaultMask() && slice != null) {
      // fast path: copy straight from the slice into an int-backed destination
      slice.position(0);
      // Multi-byte pixels are read in the client image byte order.
      slice.order(imageFormats.getImageByteOrder() == Order.MSBFirst ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
      func = new SliceToIntCopyFuncNoPMIterator(dst, slice);
      pixelIterator = TiledPixelIterator.factory(func);

    }else {
      // A slow-path call with only a ByteBuffer copies its sliceSize bytes into an array and wraps
      // that array as the source.
      if (src == null) {
        slice.position(0);
        slice.order(imageFormats.getImageByteOrder() == Order.MSBFirst ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        byte[] bits = new byte[sliceSize];
        slice.get(bits);
        src = SurfaceBuffer.factory(imageFormats, dstDepth, width, height, bits);
      }

      // A function left by an earlier fast path is tied to that call's destination and slice. It
      // is swapped for the GC's own function before new buffers are attached.
      if (func instanceof SliceToIntCopyFuncNoPMIterator) {
        func = TiledFunc.factory(gc);
        pixelIterator = TiledPixelIterator.factory(func);
      }
      assert func != null;
      func.setBuffers(dst, src);
    }
  }

  /**
   * Iterate row by row, iterating over src and dst separately.
   *
   * @param box dstbox to copy
   */
  public void execute(Box box) {
    assert wholeRect != null;
    assert dst != null;
    assert pixelIterator != null;

    int boxXRelativeRegion = box.getX1() - wholeRect.getX();
    int boxYRelativeRegion = box.getY1() - wholeRect.getY();

    int dstPixelIndex = dst.getPixelIndexForPoint(box.getX1(), box.getY1());
    // With no source buffer, which is the fast path, the index is row-major over the image width.
    // For width 100 and a box at (10, 3) relative to the image it is 310. Otherwise the byte
    // offset is changed into pixels and added to the point's index.
    int srcPixelIndex = src == null ? boxYRelativeRegion * width + boxXRelativeRegion :
            src.getPixelIndexForByteIndex(srcOffset) + src.getPixelIndexForPoint(boxXRelativeRegion, boxYRelativeRegion);
    int myHeight = box.getHeight();

    int sstride = src == null ? width : src.getPixelStride();
    int dstride = dst.getPixelStride();

    // When both strides equal the box width, the rows sit end to end in both buffers. For example,
    // with a width of 64 and height h, one call copies 64 * h pixels.
    if (sstride == dstride && dstride == box.getWidth()) {
      // lets do it in one big bite
      pixelIterator.iterate(dstPixelIndex, srcPixelIndex, box.getWidth() * myHeight);
    } else {
      // copy one row at a time
      int widthToCopy = box.getWidth();
      // Copies widthToCopy pixels from each row, then moves each index down one row by its own
      // stride.
      while (myHeight-- > 0) {
        pixelIterator.iterate(dstPixelIndex, srcPixelIndex, widthToCopy);
        dstPixelIndex += dstride;
        srcPixelIndex += sstride;
      }
    }
  }

  public void cleanup() {
    //noop
  }

  private boolean isNewObject() {
    return func == null;
  }

}
