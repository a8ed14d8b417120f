/*
 * Holds the fixed header of a GLX read-pixels request: a rectangle given as x, y, w and h, the
 * format and type codes, and two boolean bytes. All eight instance fields take part in equals and
 * hashCode. debugString prints the rectangle in decimal, format and type in hex, and the two flags
 * through the XBoolean enumeration.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGLX_ReadPixelsHeader implements Serializable {
  @INT32
  public final int x;
  @INT32
  public final int y;
  @INT32
  public final int w;
  @INT32
  public final int h;
  @CARD32
  public final int format;
  @CARD32
  public final int type;
  @ENUM(XBoolean.class)
  public final byte rawSwapBytes;
  @ENUM(XBoolean.class)
  public final byte rawLsbFirst;
  /**
   * The static pad belongs to the class, so it adds no instance state; only its PAD16 annotation
   * marks padding declared after the two flag bytes.
   */
  @PAD16
  private static final int pad=0;

  public RawGLX_ReadPixelsHeader(int x, int y, int w, int h, int format, int type, byte rawSwapBytes, byte rawLsbFirst) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    this.format = format;
    this.type = type;
    this.rawSwapBytes = rawSwapBytes;
    this.rawLsbFirst = rawLsbFirst;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    RawGLX_ReadPixelsHeader that = (RawGLX_ReadPixelsHeader) o;

    // Every compared field is primitive, so == suffices throughout.
    return format == that.format
      && h == that.h
      && rawLsbFirst == that.rawLsbFirst
      && rawSwapBytes == that.rawSwapBytes
      && type == that.type
      && w == that.w
      && x == that.x
      && y == that.y;
  }

  @Override
  public int hashCode() {
    int result = x;
    result = 31 * result + y;
    result = 31 * result + w;
    result = 31 * result + h;
    result = 31 * result + format;
    result = 31 * result + type;
    // Casting the byte flags sign-extends them, so a byte of -1 adds -1, not 255.
    result = 31 * result + (int) rawSwapBytes;
    result = 31 * result + (int) rawLsbFirst;
    return result;
  }

  public void debugString(@NotNull ProtocolDebugBuilder t){
    t.decimal("x",this.x);
    t.decimal("y",this.y);
    // The output labels width and height name the w and h fields.
    t.decimal("width",this.w);
    t.decimal("height",this.h);
    t.hexInt("format",this.format);
    t.hexInt("type",this.type);
    t.enumeration("swapBytes", this.rawSwapBytes, XBoolean.class);
    t.enumeration("LSB First", this.rawLsbFirst,XBoolean.class);
  }
}
