/*
 * Copies a run of pixels between two int[] storages with System.arraycopy, using the arrays taken
 * from the buffers at construction.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface32;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.NotNull;

public class IntCopyFuncNoPMIterator implements ITiledPixelIterator {
  @NotNull
  private final int[] srcArray;
  @NotNull
  private final int[] dstArray;

  public IntCopyFuncNoPMIterator(ISurfaceBuffer dstBuffer, ISurfaceBuffer srcBuffer) {
    srcArray = (int[]) srcBuffer.getRawStorage();
    dstArray = (int[]) dstBuffer.getRawStorage();
  }

  @Override
  public void iterate(int dstIndex, int srcIndex, int width) {
    // Indices and width count ints; width 0 copies nothing, and a range past either array end
    // throws IndexOutOfBoundsException.
    System.arraycopy(srcArray, srcIndex, dstArray, dstIndex, width);
  }
}
