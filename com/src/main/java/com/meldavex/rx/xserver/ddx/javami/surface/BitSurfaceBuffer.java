/*
 * Presents 1-bit-deep image data as a surface whose 32-bit storage words each hold 32 pixels.
 * Every pixel and storage access goes through one PackedPixelAccessor fixed to MSB-first order.
 * That accessor reads and writes words through rawGet and rawPut. When the image stores bits LSB
 * first, those two methods bit-reverse each word, so the accessor always finds pixel 0 in bit 31.
 */
package com.meldavex.rx.xserver.ddx.javami.surface;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.IStorageAccessor;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.ByteToIntAccessor;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.IntToIntAccessor;
import com.meldavex.rx.xserver.protocol.Order;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;

import org.jetbrains.annotations.NotNull;

public class BitSurfaceBuffer extends SurfaceBuffer {

  /**
   * Five means 2^5 = 32 pixels per int storage unit, one per bit.
   */
  private static final int PIXELS_PER_STORAGE_LOG_TWO = 5;

  public static int storageStrideForWidth(@NotNull final IImageFormats imageFormats, final int pWidth) {
    return storageStrideForByteStride(byteStrideForWidth(imageFormats, pWidth));
  }

  public static int storageStrideForByteStride(final int bytes) {
    // Four bytes per int word, so a 12-byte row is 3 words; any remainder below four bytes is
    // dropped.
    return bytes >> 2;
  }

  public static int byteStrideForWidth(@NotNull final IImageFormats imageFormats, final int pWidth) {
    return imageFormats.bitmapStride(pWidth);
  }

  /**
   * Pixel access and storage-word access share this object, so both see the same cached word.
   * Writes reach storage only on flushCache or when another word is touched.
   */
  @NotNull protected final PackedPixelAccessor packedAccessor;
  // Storage is kept in the image's bit order; pixels are always accessed MSB first.
  private boolean       reverseBitsToMSBOrder = false;

  public BitSurfaceBuffer(final ImageBuffer imageBuffer) {
    // Takes the byte stride from the image buffer as it is and derives the word stride from it.
    this(imageBuffer.getStride(),
        storageStrideForByteStride(imageBuffer.getStride()),
        ByteToIntAccessor.factory(imageBuffer.getImageFormats(), imageBuffer.getData(), 1),
        imageBuffer.getWidth(),
        imageBuffer.getHeight(),
        imageBuffer.getImageFormats().getBitmapBitOrder()
    );
  }

  public BitSurfaceBuffer(final IImageFormats imageFormats, final int width, final int height, final DataBuffer dataBuffer) {
    // A DataBuffer that is not a DataBufferInt fails this cast with ClassCastException.
    this(byteStrideForWidth(imageFormats, width),
        storageStrideForByteStride(byteStrideForWidth(imageFormats, width)),
        new IntToIntAccessor(((DataBufferInt) dataBuffer).getData()),
        width,
        height,
        imageFormats.getBitmapBitOrder()
    );
  }

  public BitSurfaceBuffer(final IImageFormats imageFormats, final int width, final int height, final byte[] bytes) {
    this(byteStrideForWidth(imageFormats, width),
        storageStrideForByteStride(byteStrideForWidth(imageFormats, width)),
        ByteToIntAccessor.factory(imageFormats, bytes, 1),
        width, height,
        imageFormats.getBitmapBitOrder()
    );
  }
  private BitSurfaceBuffer(final int byteStrideForWidth, final int storageStrideForByteStride, final IStorageAccessor accessor, final int width, final int height, final Order bitOrder) {
    super(width, height,
        byteStrideForWidth,
        accessor,
        PIXELS_PER_STORAGE_LOG_TWO,
        storageStrideForByteStride
    );
    this.reverseBitsToMSBOrder = bitOrder == Order.LSBFirst;
    // Built last because its constructor reads getDepth(). It uses MSB-first order whatever the
    // image's bit order.
    this.packedAccessor = new PackedPixelAccessor(this, Order.MSBFirst);
  }

  @Override
  public int getDepth() {
    return 1;
  }

  @Override
  public int getPixelIndexForByteIndex(final int byteIndex) {
    // Eight pixels per byte: byte 3 starts at pixel 24.
    return byteIndex << 3;
  }

  @Override
  public int getPixel(final int pixelIndex) {
    return packedAccessor.getPixel(pixelIndex);
  }

  @Override
  public void putPixel(int value) {
    packedAccessor.putPixel(value);
  }

  @Override
  public UnitSize getStorageSize() { return UnitSize.INTEGER; }

  @Override
  public int getReplicatedPlanemask(int planemask) {
    // Bit 0 of the plane mask decides all 32 bits: 1 times -1 gives 0xFFFFFFFF, and 0 gives 0.
    return (planemask & 1) * -1;
  }

  @Override
  public int get(final int storageIndex) {
    return packedAccessor.get(storageIndex);
  }

  @Override
  public void put(final int storageIndex, final int value) {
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

  @Override
  protected int rawGet(final int rawIndex) {
    if (reverseBitsToMSBOrder) {
      // Example: an LSB-first word 0x00000001, with pixel 0 set, becomes 0x80000000, which is
      // where the MSB-first accessor looks for pixel 0.
      return Integer.reverse(accessor.get(rawIndex));
    } else {
      return accessor.get(rawIndex);
    }
  }

  @Override
  protected void rawPut(final int rawIndex, final int value) {
    if (reverseBitsToMSBOrder) {
      // Reverses back so the stored word keeps the image's LSB-first layout.
      accessor.put(rawIndex, Integer.reverse(value));
    } else {
      super.rawPut(rawIndex, value);
    }
  }

  public Order getPixelOrder() {
    return packedAccessor.getPixelOrder();
  }
}
