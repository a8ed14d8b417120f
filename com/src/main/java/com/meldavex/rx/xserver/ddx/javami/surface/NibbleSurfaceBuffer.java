/*
 * Presents 4-bit-deep image data as a surface whose 32-bit storage words each hold eight pixels.
 * Pixel and storage access go through one PackedPixelAccessor, which takes its pixel order from
 * the formats' image byte order and does no bit reversal. Writes through it only mark a cached
 * word, so that word must be flushed before storage is read some other way.
 */
package com.meldavex.rx.xserver.ddx.javami.surface;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.ByteToIntAccessor;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.IntToIntAccessor;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;

import org.jetbrains.annotations.NotNull;

public class NibbleSurfaceBuffer extends SurfaceBuffer {

  /**
   * Three means 2^3 = 8 pixels per int storage unit, four bits each.
   */
  private static final int PIXELS_PER_STORAGE_LOG_TWO = 3;

  public static int storageStrideForWidth(@NotNull final IImageFormats imageFormats, final int pWidth) {
    return storageStrideForByteStride(byteStrideForWidth(imageFormats, pWidth));
  }

  protected static int storageStrideForByteStride(final int bytes) {
    // Four bytes per storage word; an 8-byte row is 2 words.
    return bytes >> 2;
  }

  public static int byteStrideForWidth(@NotNull final IImageFormats imageFormats, final int pWidth) {
    return imageFormats.stride(pWidth, 4);
  }

  @NotNull protected final PackedPixelAccessor packedAccessor;

  public NibbleSurfaceBuffer(final ImageBuffer imageBuffer) {
    super(imageBuffer.getWidth(), imageBuffer.getHeight(),
        imageBuffer.getStride(),
        ByteToIntAccessor.factory(imageBuffer.getImageFormats(), imageBuffer.getData(), 4),
        PIXELS_PER_STORAGE_LOG_TWO,
        storageStrideForByteStride(imageBuffer.getStride())
    );
    // Created after super() because the accessor's constructor reads getDepth(). The image byte
    // order chosen here also fixes which end of a word holds pixel 0.
    this.packedAccessor = new PackedPixelAccessor(this, imageBuffer.getImageFormats().getImageByteOrder());
  }

  public NibbleSurfaceBuffer(final IImageFormats imageFormats, final int width, final int height, final DataBuffer dataBuffer) {
    super(width, height,
        byteStrideForWidth(imageFormats, width),
        new IntToIntAccessor(((DataBufferInt) dataBuffer).getData()),
        PIXELS_PER_STORAGE_LOG_TWO,
        storageStrideForByteStride(byteStrideForWidth(imageFormats, width))
    );

    this.packedAccessor = new PackedPixelAccessor(this, imageFormats.getImageByteOrder());
  }

  public NibbleSurfaceBuffer(final IImageFormats imageFormats, final int width, final int height, final byte[] bytes) {
    super(width, height,
        byteStrideForWidth(imageFormats, width),
        ByteToIntAccessor.factory(imageFormats, bytes, 4),
        PIXELS_PER_STORAGE_LOG_TWO,
        storageStrideForByteStride(byteStrideForWidth(imageFormats, width))
    );

    this.packedAccessor = new PackedPixelAccessor(this, imageFormats.getImageByteOrder());
  }

  @Override
  public int getDepth() {
    return 4;
  }

  @Override
  public int getPixelIndexForByteIndex(final int byteIndex) {
    // Two pixels per byte: byte 5 starts at pixel 10.
    return byteIndex << 1;
  }

  @Override
  public int getPixel(final int pixelIndex) {
    // Example with MSB-first order: pixel 10 is in word 10 >> 3 = 1 at slot 10 % 8 = 2. Counted
    // from the top that is 7 - 2 = 5, so it is shifted by 20 bits.
    return packedAccessor.getPixel(pixelIndex);
  }

  @Override
  public void putPixel(final int value) {
    packedAccessor.putPixel(value);
  }

  @Override
  public UnitSize getStorageSize() { return UnitSize.INTEGER; }

  @Override
  public int getReplicatedPlanemask(int planemask) {
    return replicatedPlanemask(planemask, 4);
  }

  @Override
  public int get(final int storageIndex) {
    return packedAccessor.get(storageIndex);
  }

  @Override
  public void put(final int storageIndex, final int value) {
    // Only marks the cached word dirty; it reaches storage on flushCache or when the accessor
    // moves to another word.
    packedAccessor.put(storageIndex, value);
  }

  @Override
  public void flushCache() {
    packedAccessor.flushCache();
  }

  @Override
  public void initCache() {
    packedAccessor.initCache();
  }
}
