/*
 * Copies a run of pixels between two short[] storages with System.arraycopy, using the arrays
 * taken from the buffers at construction.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface16;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.NotNull;

public class ShortCopyFuncNoPMIterator implements ITiledPixelIterator {
  @NotNull
  private final short[] srcArray;
  @NotNull
  private final short[] dstArray;

  public ShortCopyFuncNoPMIterator(ISurfaceBuffer dstBuffer, ISurfaceBuffer srcBuffer) {
    srcArray = (short[]) srcBuffer.getRawStorage();
    dstArray = (short[]) dstBuffer.getRawStorage();
  }

  @Override
  public void iterate(int dstIndex, int srcIndex, int width) {
    // Indices and width count shorts, so srcIndex 4, dstIndex 0, width 3 copies src[4..6] into
    // dst[0..2]; a range past either array end throws IndexOutOfBoundsException.
    System.arraycopy(srcArray, srcIndex, dstArray, dstIndex, width);
  }
}
