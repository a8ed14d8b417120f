/*
 * Presents image data as a surface with one 32-bit int per pixel, so pixel and storage indices
 * coincide and a byte index maps to a pixel by dividing by four. The reported depth comes from the
 * image or the caller and can be lower than 32 while storage stays one int per pixel. toString
 * prints a debug view of the storage words around debugIndex, which only commonInit assigns.
 * equals and hashCode extend the superclass versions with depth and debugIndex.
 */
package com.meldavex.rx.xserver.ddx.javami.surface;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.ByteToIntAccessor;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints.IntToIntAccessor;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.awt.Color;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntSurfaceBuffer extends SurfaceBuffer {

  private static final int PIXELS_PER_STORAGE_LOG_TWO = 0;

  protected final int depth;

  protected int debugIndex;

  public static int storageStrideForWidth(final IImageFormats imageFormats, final int pWidth) {
    return storageStrideForByteStride(byteStrideForWidth(imageFormats, pWidth));
  }

  public static int storageStrideForByteStride(final int bytes) {
    // Four bytes per pixel word: a 4000-byte row gives a storage stride of 1000.
    return bytes >> 2;
  }

  public static int byteStrideForWidth(@NotNull final IImageFormats imageFormats, final int pWidth) {
    return imageFormats.stride(pWidth, 32);
  }

  public IntSurfaceBuffer(final ImageBuffer imageBuffer) {
    super(imageBuffer.getWidth(), imageBuffer.getHeight(),
        imageBuffer.getStride(),
        ByteToIntAccessor.factory(imageBuffer.getImageFormats(), imageBuffer.getData(), 32),
        PIXELS_PER_STORAGE_LOG_TWO,
        storageStrideForByteStride(imageBuffer.getStride())
    );
    depth = imageBuffer.getImageDepth();
    commonInit();
  }

  private void commonInit() {
    this.debugIndex = 0;
  }

  public IntSurfaceBuffer(final IImageFormats imageFormats, final int width, final int height, final DataBuffer dataBuffer, final int depth) {
    super(width, height,
        byteStrideForWidth(imageFormats, width),
        new IntToIntAccessor(((DataBufferInt) dataBuffer).getData()),
        PIXELS_PER_STORAGE_LOG_TWO,
        storageStrideForByteStride(byteStrideForWidth(imageFormats, width))
    );
    this.depth = depth;
    commonInit();
  }

  public IntSurfaceBuffer(final IImageFormats imageFormats, final int width, final int height, final byte[] bytes) {
    super(width, height,
        byteStrideForWidth(imageFormats, width),
        ByteToIntAccessor.factory(imageFormats, bytes, 32),
        PIXELS_PER_STORAGE_LOG_TWO,
        storageStrideForByteStride(byteStrideForWidth(imageFormats, width))
    );
    // Byte-array storage is always reported as depth 32.
    this.depth = 32;
    commonInit();
  }

  @Override
  public int getDepth() {
    return depth;
  }

  @Override
  public boolean equals(@Nullable final Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equals(obj)) return false;

    final IntSurfaceBuffer that = (IntSurfaceBuffer) obj;

    // Buffers that are equal under the superclass still differ here if depth or debugIndex differ.
    // hashCode mixes the same two fields to stay consistent with this.
    return debugIndex == that.debugIndex && depth == that.depth;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + depth;
    result = 31 * result + debugIndex;
    return result;
  }

  @SuppressWarnings("MagicNumber")
  private enum ANSIColors {
    Red("\u001B[31m"),
    Green("\u001B[32m"),
    Yellow("\u001B[33m"),
    Blue("\u001B[34m"),
    Magenta("\u001B[35m"),
    Cyan("\u001B[36m"),
    White("\u001B[37m"),
    Black("\u001B[30m"),
    Reset("\u001B[0m");

    private String ANSICode;

    ANSIColors(final String code) {
      this.ANSICode = code;
    }

    /**
     * Picks a strictly dominant channel first, then a strictly dominant pair, and otherwise
     * returns Black. new Color(rgb) drops the alpha byte, so rgb 0 reports 0xFF000000 and maps to
     * White. Examples: 0xFF8000 is Red; 0x808000 is Yellow because red and green tie above blue;
     * 0x808080 is Black.
     */
    public static ANSIColors convertRGB(final int rgb) {
      final Color color = new Color(rgb);
      final ANSIColors ansiColor;
      if (color.getRGB() == 0xFF000000) {
        ansiColor = White;
      } else if (color.getRed() > color.getBlue() && color.getRed() > color.getGreen()) {
        ansiColor = Red;
      } else if (color.getBlue() > color.getRed() && color.getBlue() > color.getGreen()) {
        ansiColor = Blue;
      } else if (color.getGreen() > color.getRed() && color.getGreen() > color.getBlue()) {
        ansiColor = Green;
      } else if (color.getGreen() > color.getBlue() && color.getRed() > color.getBlue()) {
        ansiColor = Yellow;
      } else if (color.getRed() > color.getGreen() && color.getBlue() > color.getGreen()) {
        ansiColor = Magenta;
      } else if (color.getGreen() > color.getRed() && color.getBlue() > color.getRed()) {
        ansiColor = Cyan;
      } else {
        ansiColor = Black;
      }
      return ansiColor;
    }

  }

  @Override
  public String toString() {
    final StringBuilder buff = new StringBuilder();
    buff.append("LastIndex=").append(debugIndex).append(' ');
    // Treats debugIndex as a storage word index: with storageStride 10, index 23 is at (3,2).
    final int x = debugIndex % storageStride;
    final int y = debugIndex / storageStride;

    buff.append("@(").append(x).append(',').append(y).append("), ");
    // Visits the 3x3 block around that word, skipping negative coordinates and indices at or past
    // the accessor's capacity. Index 0 therefore prints only (0,0), (1,0), (0,1) and (1,1) when
    // the capacity allows.
    for (int iY = y - 1; iY <= y + 1; iY++) {
      for (int iX = x - 1; iX <= x + 1; iX++) {
        if (iX < 0 || iY < 0) {
          continue;
        }
        final int index = iY * storageStride + iX;
        if (index < accessor.capacity()) {
          buff.append('(').append(iX).append(',').append(iY).append(")=");
          buff.append(Integer.toHexString(rawGet(index)));
          buff.append(' ');
        }
      }
    }
    return buff.toString();
  }

  @Override
  public int getPixelIndexForByteIndex(final int byteIndex) {
    // Four bytes per pixel: bytes 12 to 15 all map to pixel 3.
    return byteIndex >> 2;
  }

  @Override
  public UnitSize getStorageSize() { return UnitSize.INTEGER; }

  protected void printSurfaceBuffer() {
  }
}
