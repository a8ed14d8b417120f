/*
 * Declares what a drawing surface exposes: its size, depth and strides, pixel and storage-word
 * access with a write-back cache, and its raw storage.
 */
package com.meldavex.rx.xserver.ddx.javami.surface;

import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.IStorageAccessor;

public interface ISurfaceBuffer {

  int getWidth();

  int getHeight();

  int getStride();

  int getDepth();

  int getPixelsPerStorageUnit();

  int getPixelsPerStorageUnitLogTwo();

  int getPixelStride();

  int getPixelIndexForByteIndex(int byteIndex);

  int getPixelIndexForPoint(final int pX, final int pY);

  int getPixel(int pixelIndex);

  /**
   * Takes no index; in the packed buffers here it writes the pixel last read by getPixel.
   */
  void putPixel(int value);

  UnitSize getStorageSize();
  int getStorageStride();

  int getReplicatedPlanemask(int planemask);

  int get(int storageIndex);

  void put(int storageIndex, int value);

  void flushCache();

  void initCache();

  IStorageAccessor getAccessor();

  UnitSize getRawSize();

  Object getRawStorage();
}
