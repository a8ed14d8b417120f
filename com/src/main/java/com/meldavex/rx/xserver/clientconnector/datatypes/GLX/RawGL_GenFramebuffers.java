/*
 * Holds the single count n of a glGenFramebuffers request, with value equality on n. Its
 * @DataTypeProtocol sets doGLXSwapping, which the plain glGenBuffers and glGenPrograms types in
 * this package leave unset.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol( doGLXSwapping = true )
public class RawGL_GenFramebuffers implements Serializable {
  @INT32
  public final int n;

  public RawGL_GenFramebuffers( int n ) {
    this.n = n;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glGenFramebuffers" );
    t.decimal( "n", n );
  }

	@Override
	public boolean equals( @Nullable Object o ) {
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		RawGL_GenFramebuffers that = (RawGL_GenFramebuffers)o;

		if( n != that.n ) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is n itself, which matches equals, since that compares only n.
		return n;
	}
}
