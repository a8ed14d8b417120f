/*
 * Describes one screen size as four CARD16 fields, giving both the pixel resolution and the
 * physical size in millimeters, with value equality and debug output.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawSCREEN_SIZE implements Serializable {
  /**
   * The four 16-bit fields take 8 bytes, which is two 4-byte quads.
   */
  public static final int SIZE_IN_QUADS = 2;

  /**
   * Pixel and millimeter dimensions are stored independently, and nothing here derives one from
   * the other.
   */
  @CARD16
  public final int widthInPixels;
  @CARD16
  public final int heightInPixels;
  @CARD16
  public final int widthInMillimeters;
  @CARD16
  public final int heightInMillimeters;

  public RawSCREEN_SIZE(int widthInPixels, int heightInPixels, int widthInMillimeters, int heightInMillimeters) {
    this.widthInPixels = widthInPixels;
    this.heightInPixels = heightInPixels;
    this.widthInMillimeters = widthInMillimeters;
    this.heightInMillimeters = heightInMillimeters;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RawSCREEN_SIZE that = (RawSCREEN_SIZE) o;

    // Two sizes are equal only when all four dimensions match. The comparison order differs from
    // the hashCode order, which does not matter because every field takes part in both.
    return heightInMillimeters == that.heightInMillimeters
        && heightInPixels == that.heightInPixels
        && widthInMillimeters == that.widthInMillimeters
        && widthInPixels == that.widthInPixels;

  }

  @Override
  public int hashCode() {
    // Worked example for sizes 1, 2, 3 and 4: 1*31+2=33, 33*31+3=1026, and 1026*31+4=31810.
    int result = widthInPixels;
    result = 31 * result + heightInPixels;
    result = 31 * result + widthInMillimeters;
    result = 31 * result + heightInMillimeters;
    return result;
  }

  /**
   * Pixel dimensions are printed first, then millimeters, each as a decimal.
   */
  public void debugString(ProtocolDebugBuilder protocolDebugBuilder) {
    protocolDebugBuilder.decimal("width-in-pixels", widthInPixels);
    protocolDebugBuilder.decimal("height-in-pixels", heightInPixels);

    protocolDebugBuilder.decimal("width-in-millimeters", widthInMillimeters);
    protocolDebugBuilder.decimal("height-in-millimeters", heightInMillimeters);
  }
}
