/*
 * Holds the single count n of a glGenBuffers request, printed in decimal for debugging, with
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
public class RawGL_GenBuffers implements Serializable {
  @INT32
  public final int n;

  public RawGL_GenBuffers( int n ) {
    this.n = n;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glGenBuffers" );
    t.decimal( "n", n );
  }

	@Override
	public boolean equals( @Nullable Object o ) {
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		RawGL_GenBuffers that = (RawGL_GenBuffers)o;

		if( n != that.n ) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is n itself, so n=4 hashes to 4, and any two requests with the same count hash
		// alike and are equal.
		return n;
	}
}
