/*
 * Holds the single count n of a glGenTextures request, printed in decimal for debugging. Its
 * @DataTypeProtocol annotation sets doGLXSwapping, and equality and hashing depend on n alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol( doGLXSwapping = true )
public class RawGL_GenTextures implements Serializable {
  @INT32
  public final int n;

  public RawGL_GenTextures( int n ) {
    this.n = n;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glGenTextures" );
    t.decimal( "n", n );
  }

	@Override
	public boolean equals( @Nullable Object o ) {
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		RawGL_GenTextures that = (RawGL_GenTextures)o;

		if( n != that.n ) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is n itself, so n=8 hashes to 8.
		return n;
	}
}
