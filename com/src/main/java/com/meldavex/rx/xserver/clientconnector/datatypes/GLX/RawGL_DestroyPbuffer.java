/*
 * Wraps the single pbuffer identifier of a pbuffer-destroy request, and hands debug output,
 * equality and hashing to that RawGLX_PBUFFER value.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_DestroyPbuffer implements Serializable {
  @NotNull
  public final RawGLX_PBUFFER pbid;

  public RawGL_DestroyPbuffer( @NotNull RawGLX_PBUFFER pbid ) {
    this.pbid = pbid;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    // No label is written here, so whatever pbid prints is the whole entry.
    pbid.debugString( t );
  }

	@Override
	public boolean equals( Object o ) {
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		RawGL_DestroyPbuffer that = (RawGL_DestroyPbuffer)o;

		// pbid is declared non-null, so equality rests entirely on RawGLX_PBUFFER's own equals,
		// and hashCode below uses its hash to stay consistent with it.
		if( !pbid.equals( that.pbid ) ) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = pbid.hashCode();
		return result;
	}
}
