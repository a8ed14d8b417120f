/*
 * Holds the single count n of a glGenVertexArrays request, printed in decimal for debugging, with
 * equality and hashing based on n alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_GenVertexArrays implements Serializable {
  @INT32
  public final int n;

  public RawGL_GenVertexArrays( int n ) {
    this.n = n;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glGenVertexArrays" );
    t.decimal( "n", n );
  }

	@Override
	public boolean equals( Object o ) {
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		RawGL_GenVertexArrays that = (RawGL_GenVertexArrays)o;

		if( n != that.n ) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is n itself, which matches equals, since that compares only n.
		return n;
	}
}
