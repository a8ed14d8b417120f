package com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.shorts;

import com.meldavex.rx.xserver.ddx.javami.surface.UnitSize;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.IStorageAccessor;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * No more work than a plain array, but provides an access method.
 * Stores the data as a number of shorts.
 * see Short
 */
public class ShortToShortAccessor implements IStorageAccessor
{
  protected final short shorts[];

  /**
   * Equality and hash follow the array contents, and equality requires the exact same class.
   */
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

    final ShortToShortAccessor that = (ShortToShortAccessor) obj;

    return Arrays.equals(shorts, that.shorts);
  }

  public int hashCode()
  {
    return shorts != null ? Arrays.hashCode(shorts) : 0;
  }

  public ShortToShortAccessor(short[] shorts)
  {
    this.shorts = shorts;
  }

  /**
   * Java shorts are signed, so the stored value is masked to its unsigned 16-bit value. After
   * put(i, 0xFFFF), get(i) returns 0xFFFF.
   */
  public int get(int index)
  {
    return shorts[index] & 0xFFFF;
  }

  public void put(int index, int value)
  {
    // The cast keeps only the low 16 bits of value.
    shorts[index] = (short) value;
  }

  public int capacity()
  {
    return shorts.length;
  }

  @NotNull
  public UnitSize getRawSize()
  {
    return UnitSize.SHORT;
  }

  public Object getRawData()
  {
    return shorts;
  }
}
