package com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.shorts;

import com.meldavex.rx.xserver.ddx.javami.surface.UnitSize;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.IStorageAccessor;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class accesses bytes in pairs, and combines them to repretent shorts with the supplied byte order.
 * As such, there are two subclasses:<br>
 * <br>
 * <img src="doc-files/shortaccessor.png"><br>
 * <br>
 * That will do the bit shifting, based on msb/lsb, per {@link IImageFormats#getImageByteOrder()}
 */
public abstract class ByteToShortAccessor implements IStorageAccessor
{
  /** Shift converting a short index to a byte index */
  protected static final int SHORT_TO_BYTE_SHIFT = 1;
  /** The actual storage */
  protected final byte bytes[];

  /**
   * LSBFirst gets the little-endian accessor. Every other byte order falls through to the
   * big-endian one.
   */
  public static IStorageAccessor factory(@NotNull final IImageFormats imageFormats, byte[] pBytes)
  {
    switch(imageFormats.getImageByteOrder())
    {
      case LSBFirst:
        return new ByteToShortAccessorLSB(pBytes);
      default:
        return new ByteToShortAccessorMSB(pBytes);
    }
  }

  public boolean equals(@Nullable Object obj)
  {
    if(this == obj)
    {
      return true;
    }
    if(obj == null || getClass() != obj.getClass())
    {
      return false;
    }

    final ByteToShortAccessor that = (ByteToShortAccessor) obj;

    // Equality compares array contents and requires the exact same class. An LSB and an MSB
    // accessor over identical bytes are therefore not equal.
    return Arrays.equals(bytes, that.bytes);
  }

  public int hashCode()
  {
    return bytes != null ? Arrays.hashCode(bytes) : 0;
  }

  public ByteToShortAccessor(byte[] bytes)
  {
    this.bytes = bytes;
    // Two bytes make one short, so an odd length is rejected. capacity() is length / 2, so 10
    // bytes give 5 shorts.
    if(((bytes.length) % 2) != 0)
    {
      throw new IllegalArgumentException("Byte array length must be a multiple of 2 bytes");
    }
  }

  public int capacity()
  {
    return bytes.length >> SHORT_TO_BYTE_SHIFT;
  }

  @NotNull
  public UnitSize getRawSize()
  {
    return UnitSize.BYTE;
  }

  public Object getRawData()
  {
    return bytes;
  }
}
