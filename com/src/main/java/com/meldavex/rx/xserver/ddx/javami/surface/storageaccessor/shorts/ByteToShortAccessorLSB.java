package com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.shorts;

import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Access data in Little-Endian (Least Significant Byte) format. <br>
 * The first two bytes will be converted to a single value:<br>
 * <br>
 * <img src="doc-files/shortaccessorlsb.png"><br>
 * <br>
 * @see ByteToShortAccessorMSB
 * @see Short
 */
public class ByteToShortAccessorLSB extends ByteToShortAccessor
{
  public ByteToShortAccessorLSB(@NotNull byte[] bytes)
  {
    super(bytes);
  }

  /**
   * The index counts shorts, and short n starts at byte 2n. The low byte comes first: bytes {0x34,
   * 0x12} read as 0x1234.
   */
  public int get(int index)
  {
    index <<= SHORT_TO_BYTE_SHIFT;
    return SurfaceBuffer.byteAsInt(bytes[index++]) |
        (SurfaceBuffer.byteAsInt(bytes[index]) << 8);
  }

  public void put(int index, int value)
  {
    index <<= SHORT_TO_BYTE_SHIFT;
    // Only the low 16 bits of value are stored, and anything above bit 15 is dropped.
    bytes[index++] = (byte) value;
    bytes[index] = (byte)(value >> 8);
  }
}
