package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorReportingMode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Xi Query Device Generic info for the valuator set of classes
 * typedef struct {
 * uint8_t class;
 * uint8_t length;
 * uint8_t num_axes;
 * uint8_t mode;
 * uint32_t motion_buffer_size;
 * <p/>
 * Then trailer of [numAxes] RawAXISINFO objects
 * } xInputClassInfo;
 * This does NOT include the VALUATORCLASS info.
 */
@DataTypeProtocol
public class RawVALUATORINFO implements Serializable
{
  @CARD8
  public final int numAxes;
  @ENUM(ValuatorReportingMode.class)
  public final int mode;
  @CARD32
  public final int motionBufSize;
  /**
   * Items refer to elements of the AXISINFO class
   */
  @OBJECT_ARRAY("that.numAxes")
  public final RawAXISINFO[] limits;

  public RawVALUATORINFO(int numAxes, int mode, int motionBufSize, RawAXISINFO[] limits)
  {
    this.numAxes = RawUtil.isCARD8(numAxes);
    // mode is passed through the CARD8 helper even though its ENUM annotation names no raw type.
    this.mode = RawUtil.isCARD8(mode);
    this.motionBufSize = RawUtil.isCARD32(motionBufSize);
    this.limits = limits;
  }

  public int getLength()
  {
    // The result is in bytes, unlike RawVALUATORCLASS.getLength, which counts 4-byte units. It is
    // computed from numAxes, not limits.length. Example: numAxes 2 gives 8 + 12 * 2 = 32.
    return 8 + 12 * numAxes; // 8-byte header plus 12 bytes per axis
  }

  public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
  {
    protocolDebugBuilder.decimal("num_axes", numAxes);
    protocolDebugBuilder.enumeration("mode", mode, ValuatorReportingMode.class);
    protocolDebugBuilder.decimal("motionBufSize", motionBufSize);
    // The for-each loop dereferences limits, so a null array throws NullPointerException here.
    for (RawAXISINFO loopLimit : limits)
    {
      loopLimit.debugString(protocolDebugBuilder);
    }
  }

  @Override
  public boolean equals(@Nullable Object obj)
  {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    RawVALUATORINFO that = (RawVALUATORINFO) obj;

    if (mode != that.mode) return false;
    if (motionBufSize != that.motionBufSize) return false;
    if (numAxes != that.numAxes) return false;
    return Arrays.equals(limits, that.limits);
  }

  @Override
  public int hashCode()
  {
    int result = numAxes;
    result = 31 * result + mode;
    result = 31 * result + motionBufSize;
    // Arrays.hashCode returns 0 for a null array.
    result = 31 * result + Arrays.hashCode(limits);
    return result;
  }
}
