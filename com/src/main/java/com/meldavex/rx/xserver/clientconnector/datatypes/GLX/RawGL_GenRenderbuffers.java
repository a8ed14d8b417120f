/*
 * Holds the single count n of a glGenRenderbuffers request, with value equality on n. Like the
 * glGenFramebuffers and glGenTextures types, it sets doGLXSwapping on its @DataTypeProtocol
 * annotation.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol( doGLXSwapping = true )
public class RawGL_GenRenderbuffers implements Serializable {
  @INT32
  public final int n;

  public RawGL_GenRenderbuffers( int n ) {
    this.n = n;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glGenRenderbuffers" );
    t.decimal( "n", n );
  }

	@Override
	public boolean equals( @Nullable Object o ) {
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		RawGL_GenRenderbuffers that = (RawGL_GenRenderbuffers)o;

		if( n != that.n ) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is n itself, which matches equals, since that compares only n.
		return n;
	}
}
