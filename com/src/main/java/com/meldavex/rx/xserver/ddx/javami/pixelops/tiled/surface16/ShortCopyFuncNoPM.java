/*
 * Copies runs of 16-bit pixels from a source surface buffer to a destination buffer. setBuffers
 * chooses the copy strategy once per buffer pair, and iterate forwards every run to it, so
 * setBuffers must be called before iterate because myIterator is null until then.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface16;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShortCopyFuncNoPM extends TiledFunc implements ITiledPixelIterator {
  @Nullable
  private ITiledPixelIterator myIterator = null;

  public ShortCopyFuncNoPM() {
    super(null);
  }

  @Override
  public void setBuffers(@NotNull ISurfaceBuffer dstBuffer, ISurfaceBuffer srcBuffer) {
    super.setBuffers(dstBuffer, srcBuffer);
    // The raw array copy needs both storages to be short[]; any other pairing takes the per-pixel
    // path through updatePixel.
    if (srcBuffer.getRawStorage() instanceof short[] && dstBuffer.getRawStorage() instanceof short[]) {
      myIterator = new ShortCopyFuncNoPMIterator(dstBuffer, srcBuffer);
    } else {
      myIterator = new TiledPixelIterator(this);
    }
  }

  @Override
  public void iterate(int dstIndex, int srcIndex, int width) {
    myIterator.iterate(dstIndex, srcIndex, width);
  }


  @Override
  public void updatePixel(int dstIndex, int srcIndex) {
    dstBuffer.put(dstIndex, srcBuffer.get(srcIndex));
  }
}
