/*
 * Carries the program, index and maximum length of a glGetActiveUniform request as three CARD32
 * values, with the same layout as the glGetActiveAttrib type. debugString prints all three in
 * decimal, and equals and hashCode compare them field by field, so equal requests always hash
 * alike.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_GetActiveUniform implements Serializable {
  @CARD32
  public final int program;

  @CARD32
  public final int index;

  /**
   * Printed as "max len" in the debug output; it is kept in a signed int, so a CARD32 above
   * 0x7FFFFFFF reads as negative.
   */
  @CARD32
  public final int maxlen;

  public RawGL_GetActiveUniform( int program, int index, int maxlen ) {
    this.program = program;
    this.index = index;
    this.maxlen = maxlen;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glGetActiveUniform" );
    t.decimal( "program", program );
    t.decimal( "index", index );
    t.decimal( "max len", maxlen );
  }

  @Override
  public boolean equals( @Nullable Object o ) {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    RawGL_GetActiveUniform that = (RawGL_GetActiveUniform)o;

    // The fields are compared in a different order from hashCode, which is harmless, because all
    // three must match.
    if( index != that.index ) return false;
    if( maxlen != that.maxlen ) return false;
    if( program != that.program ) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // With program=2, index=1 and maxlen=64, the hash is 31*(31*2+1)+64 = 1953+64 = 2017.
    int result = program;
    result = 31 * result + index;
    result = 31 * result + maxlen;
    return result;
  }
}
