/*
 * Wraps a 32-bit X resource id and compares by the int alone. The final equals accepts any XID
 * subclass, so a WindowID and a VisualID holding the same number are equal. hashCode and compareTo
 * treat the int as signed. Subclasses change only the name that toString prints before the hex
 * value. The static helpers fetch the id of an IHasXID, and build a client's base id by shifting
 * its index up to bit 22.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EqualsAndHashCodeDetectorPragma( skipEquals = false, skipHashCode = false, allowMixedTypeComparisons = true )
public class XID implements Serializable, Comparable {

  public static @Nullable XID xidFor( @Nullable IHasXID pValue ) {
    XID result;
    if(pValue == null) {
      result = null;
    }
    else {
      result = pValue.getXID();
    }
    return result;
  }

  public static XID xidFor( int pnClientIndex ) {
    // For example, client index 3 gives 3 << 22 = 0xC00000, and getClientIndex turns that back
    // into 3.
    return new XID( pnClientIndex << 22 );
  }

  protected final int value;

  public XID( int pVal ) {
    value = pVal;
  }

  @Override
  public final boolean equals( Object o ) {
    if (this == o)
      return true;

    if ( !(o instanceof XID) )
      return false;

    return value == ((XID)o).value;
  }


  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public final String toString() {
    return toStringName() + ' ' + Integer.toHexString( value );
  }

  @Override
  public int compareTo( @NotNull Object pXID ) {
    XID other = (XID)pXID;
    int result;
    if(value == other.value) {
      result = 0;
    }
    else if(value > other.value) {
      result = +1;
    }
    else {
      result = -1;
    }
    return result;
  }

  protected String toStringName() {
    return "XID";
  }

  public final int value() {
           return value;
         }

  // See connect.c AugmentIDBase
  public final int getClientIndex() {
    // Bits 22 through 28 give an index from 0 to 127.
    int result = (value & 0x1FC00000) >> 22; // check for 7-bit client mask of 0x1fc00000 as per connect.c augmentidbase
    return result;
  }

  public boolean isServerGenerated() {
    // Tests bit 30 only.
    return (value & 0x40000000) != 0;
  }

  private void writeObject( @NotNull ObjectOutputStream out ) throws IOException {
    out.defaultWriteObject();
  }

  private void readObject( @NotNull ObjectInputStream in ) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
  }
}
