package com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.shorts;

import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Access data in Big-Endian (Most Significant Byte) format. <br>
 * The first two bytes will be converted to a single value:<br>
 * <br>
 * <img src="doc-files/shortaccessormsb.png"><br>
 * <br>
 * @see ByteToShortAccessorLSB
 * @see Short
 */
public class ByteToShortAccessorMSB extends ByteToShortAccessor
{
  public ByteToShortAccessorMSB(@NotNull byte[] bytes)
  {
    super(bytes);
  }

  /**
   * The index counts shorts, and short n starts at byte 2n. The high byte comes first: bytes
   * {0x12, 0x34} read as 0x1234.
   */
  public int get(int index)
  {
    index <<= SHORT_TO_BYTE_SHIFT;
    return SurfaceBuffer.byteAsInt(bytes[index++]) << 8 |
        SurfaceBuffer.byteAsInt(bytes[index]);
  }

  public void put(int index, int value)
  {
    index <<= SHORT_TO_BYTE_SHIFT;
    // Only the low 16 bits of value are stored, and anything above bit 15 is dropped.
    bytes[index++] = (byte)(value >> 8);
    bytes[index] = (byte) value;
  }
}
