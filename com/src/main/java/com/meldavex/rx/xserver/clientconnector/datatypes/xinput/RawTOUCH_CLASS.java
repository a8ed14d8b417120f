/*
 * Holds a touch class: a touch mode and the maximum number of touches, each a single CARD8 byte on
 * the wire. debugString prints the mode through the TouchMode enumeration and the count in
 * decimal.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawTOUCH_CLASS implements Serializable
{
  /**
   * Kept as an int code rather than a TouchMode constant; the ENUM annotation links it to
   * TouchMode while its raw wire form is one byte.
   */
  @ENUM(value = TouchMode.class, rawType = WireTypeEnum.CARD8)
  public final int mode;
  /**
   * Maximum number of touches
   */
  @CARD8
  public final int numTouches;

  public RawTOUCH_CLASS(int mode, int numTouches)
  {
    this.mode = mode;
    this.numTouches = numTouches;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RawTOUCH_CLASS that = (RawTOUCH_CLASS) o;

    if (mode != that.mode) return false;
    return numTouches == that.numTouches;

  }

  @Override
  public int hashCode()
  {
    // For example, mode 1 and 10 touches give 31 * 1 + 10 = 41.
    int result = mode;
    result = 31 * result + numTouches;
    return result;
  }

  public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
  {
    protocolDebugBuilder.enumeration("touch-mode", mode, TouchMode.class);
    protocolDebugBuilder.decimal("num-touches", numTouches);
  }
}
