/*
 * Holds the pixel-store settings that head a GLX pixel transfer: two boolean bytes and four signed
 * 32-bit counts. Objects cannot change after construction, equals and hashCode cover all six
 * instance fields, and debugString prints them in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLX_PixelHeader implements Serializable {
  @ENUM(XBoolean.class)
  public final byte swapBytes;
  @ENUM(XBoolean.class)
  public final byte lsbFirst;
  /**
   * Being static, pad carries no per-object data: Java serialization skips it, and equals and
   * hashCode ignore it. Only its PAD8 annotation records the two padding bytes.
   */
  @PAD8(2)
  private static final int pad = 0;
  @INT32
  public final int rowLength;
  @INT32
  public final int skipRows;
  @INT32
  public final int skipPixels;
  @INT32
  public final int alignment;

  public RawGLX_PixelHeader(byte swapBytes,byte lsbFirst,int rowLength, int skipRows, int skipPixels, int alignment) {
    this.swapBytes = swapBytes;
    this.lsbFirst = lsbFirst;
    this.rowLength = rowLength;
    this.skipRows = skipRows;
    this.skipPixels = skipPixels;
    this.alignment = alignment;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    RawGLX_PixelHeader that = (RawGLX_PixelHeader) o;

    return alignment == that.alignment
      && lsbFirst == that.lsbFirst
      && rowLength == that.rowLength
      && skipPixels == that.skipPixels
      && skipRows == that.skipRows
      && swapBytes == that.swapBytes;
  }

  @Override
  public int hashCode() {
    // The cast sign-extends each byte field, so a stored -1 adds -1, not 255. Worked case:
    // swapBytes 1 with every other field 0 starts at 1, and five rounds of 31 * result give
    // 28629151. Large field values wrap silently on overflow.
    int result = (int) swapBytes;
    result = 31 * result + (int) lsbFirst;
    result = 31 * result + rowLength;
    result = 31 * result + skipRows;
    result = 31 * result + skipPixels;
    result = 31 * result + alignment;
    return result;
  }

  public void debugString(@NotNull ProtocolDebugBuilder t){
    t.tboolean("swapBytes",this.swapBytes!=0);
    t.tboolean("lsbFirst",this.lsbFirst!=0);
    t.decimal("rowLength",this.rowLength);
    t.decimal("skipRows",this.skipRows);
    t.decimal("skipPixels",this.skipPixels);
    t.decimal("alignment",this.alignment);
  }
}
