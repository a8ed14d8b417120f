/*
 * Copies a run of 32-bit pixels from a byte[] source into an int[] destination, reading each group
 * of four source bytes as one little-endian int.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface32;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.jetbrains.annotations.NotNull;

public class IntCopyFuncNoPMLSBByteToIntIterator implements ITiledPixelIterator {
  @NotNull
  private final IntBuffer srcArrayBuffer;
  @NotNull
  private final int[] dstArray;

  IntCopyFuncNoPMLSBByteToIntIterator(ISurfaceBuffer dstBuffer, ISurfaceBuffer srcBuffer) {
    srcArrayBuffer = ByteBuffer.wrap((byte[]) srcBuffer.getRawStorage()).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
    dstArray = (int[]) dstBuffer.getRawStorage();
  }

  @Override
  public void iterate(int dstIndex, int srcIndex, int width) {
    // This absolute bulk get leaves the buffer position unchanged. srcIndex counts ints, so
    // srcIndex 2 reads bytes 8 to 11, and bytes 01 02 03 04 give 0x04030201.
    srcArrayBuffer.get(srcIndex, dstArray, dstIndex, width);
  }
}
