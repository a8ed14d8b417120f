/*
 * Holds the decoded arguments of a glDeleteVertexArrays request, a count n and an int array of
 * vertex array names, both set once in the constructor. debugString writes them to a
 * ProtocolDebugBuilder, and equals and hashCode compare by value, so two requests with the same
 * count and array contents match.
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

@DataTypeProtocol
public class RawGL_DeleteVertexArrays implements Serializable {
  @INT32
  public final int n;

  /**
   * The annotation's value refers to the n field, tying this array's length to the count, with
   * each element read as a CARD32. The constructor keeps the caller's array without copying it and
   * does not check that its length equals n.
   */
  @OBJECT_ARRAY( value = "that.n", rawType = WireTypeEnum.CARD32 )
  public final int[] arrays;

  public RawGL_DeleteVertexArrays( int n, int[] arrays ) {
    this.n = n;
    this.arrays = arrays;
  }

  public void debugString( @NotNull ProtocolDebugBuilder t ) {
    t.label( "glDeleteVertexArrays" );
    // Only the array is printed, under the name "array"; n is not written.
    t.array( "array", arrays );
  }

  @Override
  public boolean equals( Object o ) {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    RawGL_DeleteVertexArrays that = (RawGL_DeleteVertexArrays)o;

    if( n != that.n ) return false;
    if( !Arrays.equals( arrays, that.arrays ) ) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode gives 0 for a null array. With n=2 and arrays {5,7}, Arrays.hashCode is
    // 31*(31*1+5)+7 = 1123, and the result is 31*2+1123 = 1185.
    int result = n;
    result = 31 * result + Arrays.hashCode( arrays );
    return result;
  }
}
