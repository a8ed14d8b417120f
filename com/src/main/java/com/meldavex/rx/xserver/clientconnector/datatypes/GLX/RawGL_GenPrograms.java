/*
 * Holds the single count n of a glGenPrograms request, printed in decimal for debugging, with
 * equality and hashing based on n alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_GenPrograms implements Serializable {
  @INT32
  public final int n;

  public RawGL_GenPrograms( int n ) {
    this.n = n;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glGenPrograms" );
    t.decimal( "n", n );
  }

	@Override
	public boolean equals( @Nullable Object o ) {
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		RawGL_GenPrograms that = (RawGL_GenPrograms)o;

		if( n != that.n ) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is n itself, so a count of 0 hashes to 0, and equal counts always give equal
		// hashes.
		return n;
	}
}
