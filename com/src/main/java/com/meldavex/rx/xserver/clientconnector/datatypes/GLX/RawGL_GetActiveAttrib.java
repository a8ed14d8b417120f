/*
 * Carries the program, index and maximum length of a glGetActiveAttrib request as three CARD32
 * values. debugString prints all three in decimal, and equals and hashCode compare them by value,
 * so requests with the same three values are interchangeable as keys.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_GetActiveAttrib implements Serializable {
  @CARD32
  public final int program;

  @CARD32
  public final int index;

  /**
   * Printed under the name "max len"; it is stored as a signed int, so a CARD32 above 0x7FFFFFFF
   * shows up negative.
   */
  @CARD32
  public final int maxlen;

  public RawGL_GetActiveAttrib( int program, int index, int maxlen ) {
    this.program = program;
    this.index = index;
    this.maxlen = maxlen;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glGetActiveAttrib" );
    t.decimal( "program", program );
    t.decimal( "index", index );
    t.decimal( "max len", maxlen );
  }

	@Override
	public boolean equals( Object o ) {
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		RawGL_GetActiveAttrib that = (RawGL_GetActiveAttrib)o;

		if( index != that.index ) return false;
		if( maxlen != that.maxlen ) return false;
		if( program != that.program ) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Mixes the fields in the order program, index, maxlen. For program=3, index=0 and
		// maxlen=256, the hash is 31*(31*3+0)+256 = 3139.
		int result = program;
		result = 31 * result + index;
		result = 31 * result + maxlen;
		return result;
	}
}
