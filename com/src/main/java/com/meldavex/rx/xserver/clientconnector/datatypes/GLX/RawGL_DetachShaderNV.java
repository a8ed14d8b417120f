/*
 * Carries the program and shader handles of a glDetachShaderNV request as two CARD32 values,
 * prints both in hex for protocol debugging, and treats two requests as equal only when both
 * handles match.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_DetachShaderNV implements Serializable {
  /**
   * A CARD32 is kept in a signed int, so values above 0x7FFFFFFF read as negative in Java, though
   * all 32 bits are kept.
   */
  @CARD32
  public final int program;

  @CARD32
  public final int shader;

  public RawGL_DetachShaderNV( int program, int shader ) {
    this.program = program;
    this.shader = shader;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glDetachShaderNV" );
    t.hexInt( "program", program );
    t.hexInt( "shader", shader );
  }

  @Override
  public boolean equals( @Nullable Object o ) {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    RawGL_DetachShaderNV that = (RawGL_DetachShaderNV)o;

    if( program != that.program ) return false;
    if( shader != that.shader ) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // With program=1 and shader=2 the hash is 31*1+2 = 33.
    int result = program;
    result = 31 * result + shader;
    return result;
  }
}
