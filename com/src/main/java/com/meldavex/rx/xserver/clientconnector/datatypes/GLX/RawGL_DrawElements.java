/*
 * Holds the arguments of a glDrawElements request: a 64-bit indices offset and the mode, count and
 * type as CARD32 values. debugString prints the offset and count in decimal and the mode and type
 * in hex. equals and hashCode cover all four fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT64;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_DrawElements implements Serializable {
  /**
   * The only 64-bit field in this request, so it needs the long fold in hashCode.
   */
  @INT64
  public final long indicesOffset;

  @CARD32
  public final int mode;

  @CARD32
  public final int count;

  @CARD32
  public final int type;

  public RawGL_DrawElements( long indicesOffset, int mode, int count, int type ) {
    this.indicesOffset = indicesOffset;
    this.mode = mode;
    this.count = count;
    this.type = type;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glDrawElements" );
    t.decimal( "indices_offset", indicesOffset );
    t.hexInt( "mode", mode );
    t.decimal( "count", count );
    t.hexInt( "type", type );
  }

  @Override
  public boolean equals( @Nullable Object o ) {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    RawGL_DrawElements that = (RawGL_DrawElements)o;

    // The fields are compared in a different order from hashCode, which is harmless, because
    // equality needs all four to match whatever the order.
    if( count != that.count ) return false;
    if( indicesOffset != that.indicesOffset ) return false;
    if( mode != that.mode ) return false;
    if( type != that.type ) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the long into an int by XORing its high and low halves, the same result as
    // Long.hashCode. For 0x100000002 the halves 1 and 2 give 3, and the hash then goes on as
    // 31*3+mode and so on.
    int result = (int)( indicesOffset ^ ( indicesOffset >>> 32 ) );
    result = 31 * result + mode;
    result = 31 * result + count;
    result = 31 * result + type;
    return result;
  }
}
