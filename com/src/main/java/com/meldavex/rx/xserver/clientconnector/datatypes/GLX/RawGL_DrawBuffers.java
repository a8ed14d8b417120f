/*
 * Holds the decoded arguments of a glDrawBuffers request, a count n and an int array of buffer
 * values. debugString prints the count in decimal and then the array, and equals and hashCode
 * compare the count and the array contents by value.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_DrawBuffers implements Serializable {
  @INT32
  public final int n;

  /**
   * The annotation's value refers to n, tying the array's length to the count, with each element
   * read as a CARD32. Callers must pass an array whose length matches n; the constructor stores it
   * as given, without checking or copying.
   */
  @OBJECT_ARRAY( value = "that.n", rawType = WireTypeEnum.CARD32 )
  public final int[] buffers;

  public RawGL_DrawBuffers( int n, int[] buffers ) {
    this.n = n;
    this.buffers = buffers;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glDrawBuffers" );
    t.decimal( "n", n );
    t.array( "buffers", buffers );
  }

  @Override
  public boolean equals( @Nullable Object o ) {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    RawGL_DrawBuffers that = (RawGL_DrawBuffers)o;

    if( n != that.n ) return false;
    if( !Arrays.equals( buffers, that.buffers ) ) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode gives 0 for a null array. With n=1 and buffers {3}, Arrays.hashCode is
    // 31*1+3 = 34, and the result is 31*1+34 = 65.
    int result = n;
    result = 31 * result + Arrays.hashCode( buffers );
    return result;
  }
}
