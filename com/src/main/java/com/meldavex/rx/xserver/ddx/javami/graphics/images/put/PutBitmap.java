/*
 * Draws a one-bit-deep image into a destination surface. validate takes the GC and builds a colour
 * function and pixel iterator when needed. imageData wraps the source bits in a buffer and works
 * out the row stride in ints. init attaches the destination, and execute then copies the image one
 * row at a time into each destination box it is given. Calls must come in the order validate,
 * imageData, init, execute, because init reads the function and GC and execute reads the source
 * rectangle.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.images.put;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.BaseColorxFuncFactory;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.ColorxFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.ColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.copybit.CopyByteToInt;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.nio.ByteBuffer;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Paint a bitmap.
 */
public class PutBitmap implements IPutImage {

    private GC gc;
    @Nullable
    protected XRectangle wholeRect = null;
    /**
     * src data
     */
    @Nullable
    protected ISurfaceBuffer srcBuffer = null;
    protected int sstride = 0;
    protected int leftPad = 0;

    @Nullable
    protected ISurfaceBuffer dstBuffer = null;
    protected int dstride = 0;
    protected int dstDepth = 0;

    @Nullable
    protected IColorxPixelIterator pixelIterator = null;

    @Nullable
    protected ColorxFunc func = null;

    /**
     * Keep in sync with gc.
     */
    @Override
    public final void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
      this.gc = gc;
      dstDepth = gc.getDepth();

      // func is null before the first validate, so the first call always builds both objects.
      // Later calls rebuild them only when the changed GC attributes affect the colour function.
      if (isNewObject() || BaseColorxFuncFactory.isAffected(stateChanges)) {
        func = BaseColorxFuncFactory.factory(gc);
        pixelIterator = ColorxPixelIterator.factory(func);
      }
    }

    /**
     * @param rect        original rect
     * @param data        data to copy
     * @param formats     information about data layout, including LSBFirst vs MSBFirst, padding, etc.
     */
    @Override
    public final void imageData(XRectangle rect, int leftPad, byte[] data, int data_offset, IImageFormats formats) {
      this.wholeRect = rect;
      srcBuffer = SurfaceBuffer.factory(formats, 1, wholeRect.getWidth(), wholeRect.getHeight(), data);
      // The row width counts the leftPad bits before the image, so every source row keeps the
      // padded length that execute steps over.
      sstride = ServerImageFormats.instance.bitmapStride(rect.getWidth() + leftPad) >> 2;
      this.leftPad = leftPad;
    }

  @Override
  public void imageData(XRectangle xRectangle, int i, ByteBuffer bytedata, int nbytes, IImageFormats clientImageFormats) {
    // The ByteBuffer is read from position 0 whatever its current position. Exactly nbytes bytes
    // are copied into a new array, and get throws BufferUnderflowException if fewer remain. The
    // copy is drawn with offset 0.
    bytedata.position(0);
    byte[] data = new byte[nbytes];
    bytedata.get(data);
    this.imageData(xRectangle, i, data, 0, clientImageFormats);
  }

  /**
     * Sets destination
     */
    public final void init(ISurfaceBuffer surface) {
        dstBuffer = surface;
        // Kept for execute, which moves one destination row per step by this many pixels.
        dstride = dstBuffer.getPixelStride();
        assert func != null;
        func.setDstBuffer(dstBuffer);

        // This shortcut applies only when the source is byte-backed and the destination is a
        // 1-deep int-backed surface, using a plain copy with the default mask. In that case a
        // CopyByteToInt, built from the GC foreground and background pixels, replaces the iterator
        // that validate chose.
        if (srcBuffer != null
                && srcBuffer.getRawStorage() instanceof byte[]
                && dstBuffer.getRawStorage() instanceof int[]
                && dstBuffer.getDepth() == 1
        && gc.getAlu() == GCRop.GXcopy && gc.isDefaultMask())
        {
            pixelIterator = new CopyByteToInt(gc.getFgPixel(), gc.getBgPixel());
            ((CopyByteToInt)pixelIterator).setBuffers(srcBuffer, dstBuffer);
        }
    }

    /**
     * Copies the part of the image that falls inside box. Source positions are measured from the
     * top-left of wholeRect, and destination positions use the box's own coordinates.
     */
    public final void execute(Box box) {
        assert wholeRect != null;
        assert pixelIterator != null;
        int bx = box.getX1();
        int dx = bx - wholeRect.getX();
        int by = box.getY1();
        int dy = by - wholeRect.getY();
        int bw = box.getWidth();
        int bh = box.getHeight();

        // Destination index in row-major order. For by = 10, dstride = 640 and bx = 5 it is 6405.
        int doff = by * dstride + bx;
        // The source is packed 32 bits per int, sstride ints a row, and the column skips the
        // leftPad bits at the start of each row. For dy = 2, sstride = 3 and dx + leftPad = 37,
        // that is int 7 and bit offset 5.
        int soff = dy * sstride + ((dx + leftPad) >> 5);
        int sbit = (dx + leftPad) & 0x1f;

        // Each pass draws bw pixels of one row and then moves both indexes down one row in their
        // own buffers. sbit stays the same for every row.
        for (int i = 0; i < bh; i++) {
            pixelIterator.iterate(doff, srcBuffer, soff, sbit, bw);
            soff += sstride;
            doff += dstride;
        }

    }

    public final void cleanup() {
        //noop
    }

    private boolean isNewObject() {
      return func == null;
    }

}
