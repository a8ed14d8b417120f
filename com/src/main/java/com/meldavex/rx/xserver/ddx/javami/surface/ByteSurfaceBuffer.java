/*
 * Presents 8-bit-deep image data as a surface with one pixel per storage byte, so pixel, byte and
 * storage indices coincide and the storage stride equals the byte stride. It overrides only the
 * depth, sizing and index methods and inherits pixel and storage access from SurfaceBuffer. Each
 * constructor wraps a byte array in a ByteToByteAccessor.
 */
package com.meldavex.rx.xserver.ddx.javami.surface;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.bytes.ByteToByteAccessor;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;

import org.jetbrains.annotations.NotNull;

public class ByteSurfaceBuffer extends SurfaceBuffer {

  /**
   * Zero means 2^0 = 1 pixel per byte storage unit.
   */
  private static final int PIXELS_PER_STORAGE_LOG_TWO = 0;

  public static int storageStrideForWidth(@NotNull final IImageFormats imageFormats, final int pWidth) {
    return storageStrideForByteStride(byteStrideForWidth(imageFormats, pWidth));
  }

  public static int storageStrideForByteStride(final int bytes) {
    return bytes;
  }

  public static int byteStrideForWidth(@NotNull final IImageFormats imageFormats, final int pWidth) {
    // Row length in bytes for pWidth pixels at 8 bits each, as computed by the formats object.
    return imageFormats.stride(pWidth, 8);
  }

  public ByteSurfaceBuffer(final ImageBuffer imageBuffer) {
    // Uses the image buffer's own stride rather than recomputing it from the width.
    super(imageBuffer.getWidth(), imageBuffer.getHeight(),
        imageBuffer.getStride(),
        new ByteToByteAccessor(imageBuffer.getData()),
        PIXELS_PER_STORAGE_LOG_TWO,
        storageStrideForByteStride(imageBuffer.getStride())
    );
  }

  public ByteSurfaceBuffer(final IImageFormats imageFormats, final int width, final int height, final DataBuffer dataBuffer) {
    super(width, height,
        byteStrideForWidth(imageFormats, width),
        new ByteToByteAccessor(((DataBufferByte) dataBuffer).getData()),
        PIXELS_PER_STORAGE_LOG_TWO,
        storageStrideForByteStride(byteStrideForWidth(imageFormats, width))
    );
  }

  public ByteSurfaceBuffer(final IImageFormats imageFormats, final int width, final int height, final byte[] bytes) {
    super(width, height,
        byteStrideForWidth(imageFormats, width),
        new ByteToByteAccessor(bytes),
        PIXELS_PER_STORAGE_LOG_TWO,
        storageStrideForByteStride(byteStrideForWidth(imageFormats, width))
    );
  }

  @Override
  public int getDepth() {
    return 8;
  }

  @Override
  public int getPixelIndexForByteIndex(final int byteIndex) {
    return byteIndex;
  }

  @Override
  public UnitSize getStorageSize() { return UnitSize.BYTE; }


}
