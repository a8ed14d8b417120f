package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorReportingMode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Byte offset and code for reply of x input XI Query Device to hold each axis of its valuators
 * Field  type   offset for each element
 * classtype 2 bytes   0
 * length   2 bytes   2
 * sourceId 2 bytes   4
 * number   2 bytes   6
 * label   4 bytes   8
 * min   8 bytes   12
 * max   8 bytes   20
 * value   8 bytes   28
 * resolution 4 bytes   36
 * mode   1 bytes   40
 * pad   3 bytes   41
 * in total 44 bytes
 * typedef struct {
 * deviceid_t          sourceid;
 * uint16_t            number;
 * Atom                label;
 * FP3232              min;
 * FP3232              max;
 * FP3232              value;
 * uint32_t            resolution;
 * uint8_t             mode;
 * uint8_t             pad;
 * } xValuatorInfo;
 */
@DataTypeProtocol
public class RawVALUATORCLASS implements Serializable
{
  @CARD16
  public final int axisNumber;
  /**axis name*/
  @NotNull
  public final RawATOM label;

  /**
   * @see RawFP3232
   */
  @NotNull
  public final RawFP3232 minVal;
  @NotNull
  public final RawFP3232 maxVal;
  @NotNull
  public final RawFP3232 value;

  @CARD32
  public final int resolution;

  /**
   * @see ValuatorReportingMode
   * */
  @CARD8
  public final byte mode;
  /**
   * Three bytes of padding after mode, so the element ends on 41 + 3 = 44 bytes.
   */
  @PAD8(3)
  private final static int pad = 0;

  public RawVALUATORCLASS(int axisNumber, @NotNull RawATOM label, @NotNull RawFP3232 minVal, @NotNull RawFP3232 maxVal,
                          @NotNull RawFP3232 value, int resolution, byte mode)
  {
    // axisNumber and resolution go through the RawUtil helpers before being stored. label, the
    // three FP3232 values and mode are stored as given.
    this.axisNumber = RawUtil.isCARD16(axisNumber);
    this.label = label;
    this.minVal = minVal;
    this.maxVal = maxVal;
    this.value = value;
    this.resolution = RawUtil.isCARD32(resolution);
    this.mode = mode;
  }

  /**
   * Fixed at 11, whatever the field values. The 44-byte element in the table above includes the
   * 2-byte class type and 2-byte length that are not fields here, plus 3 pad bytes: 44 / 4 = 11.
   * The value must change if fields are added or resized.
   */
  public int getLength()
  {
    return 11; // 44 bytes in 4-byte units
  }

  public void debugString(ProtocolDebugBuilder protocolDebugBuilder)
  {
    protocolDebugBuilder.decimal("axisNum", axisNumber);
    label.debugString(protocolDebugBuilder, "axis label");
    minVal.debugString(protocolDebugBuilder, "minVal");
    maxVal.debugString(protocolDebugBuilder, "maxVal");
    value.debugString(protocolDebugBuilder, "value");
    protocolDebugBuilder.decimal("resolution", resolution);
    // mode is read as a ValuatorReportingMode only for debug output.
    protocolDebugBuilder.enumeration("mode", mode, ValuatorReportingMode.class);
  }


  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RawVALUATORCLASS that = (RawVALUATORCLASS) o;

    if (axisNumber != that.axisNumber) return false;
    if (mode != that.mode) return false;
    if (resolution != that.resolution) return false;
    // label and the FP3232 fields are declared NotNull. equals, hashCode and debugString
    // dereference them without null checks.
    if (!label.equals(that.label)) return false;
    if (!maxVal.equals(that.maxVal)) return false;
    if (!minVal.equals(that.minVal)) return false;
    return value.equals(that.value);

  }

  @Override
  public int hashCode()
  {
    int result = axisNumber;
    result = 31 * result + label.hashCode();
    result = 31 * result + minVal.hashCode();
    result = 31 * result + maxVal.hashCode();
    result = 31 * result + value.hashCode();
    result = 31 * result + resolution;
    result = 31 * result + (int) mode;
    return result;
  }
}
