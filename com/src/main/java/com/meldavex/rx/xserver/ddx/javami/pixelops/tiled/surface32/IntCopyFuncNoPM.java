/*
 * Copies runs of 32-bit pixels from a source surface buffer to a destination buffer. setBuffers
 * inspects the buffer pair once and stores a matching iterator, and iterate forwards every run to
 * it, so setBuffers must run first. Int arrays on both sides use a plain array copy. A byte-backed
 * source read through an MSB or LSB accessor is unpacked straight into the int destination. Any
 * other pair falls back to a TiledPixelIterator over this object and its updatePixel.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface32;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.ByteToIntAccessorLSB;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.ByteToIntAccessorMSB;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.IntToIntAccessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntCopyFuncNoPM extends TiledFunc implements ITiledPixelIterator {
  @Nullable
  private ITiledPixelIterator myIterator = null;

  public IntCopyFuncNoPM() {
    super(null);
  }

  @Override
  public void setBuffers(@NotNull ISurfaceBuffer dstBuffer, ISurfaceBuffer srcBuffer) {
    super.setBuffers(dstBuffer, srcBuffer);
    // The tests run in order, so an int[]-to-int[] pair takes the array copy even if its accessors
    // would also match a later branch.
    if (srcBuffer.getRawStorage() instanceof int[] && dstBuffer.getRawStorage() instanceof int[]) {
      myIterator = new IntCopyFuncNoPMIterator(dstBuffer, srcBuffer);
    } else if (dstBuffer.getAccessor() instanceof IntToIntAccessor && srcBuffer.getAccessor() instanceof ByteToIntAccessorMSB) {
      myIterator = new IntCopyFuncNoPMMSBByteToIntIterator(dstBuffer, srcBuffer);
    } else if (dstBuffer.getAccessor() instanceof IntToIntAccessor && srcBuffer.getAccessor() instanceof ByteToIntAccessorLSB) {
      myIterator = new IntCopyFuncNoPMLSBByteToIntIterator(dstBuffer, srcBuffer);
    } else {
      myIterator = new TiledPixelIterator(this);
    }
  }

  @Override
  public void iterate(int dstIndex, int srcIndex, int width) {
    assert myIterator != null;
    myIterator.iterate(dstIndex, srcIndex, width);
  }


  @Override
  public void updatePixel(int dstIndex, int srcIndex) {
    assert dstBuffer != null;
    assert srcBuffer != null;
    dstBuffer.put(dstIndex, srcBuffer.get(srcIndex));
  }
}
