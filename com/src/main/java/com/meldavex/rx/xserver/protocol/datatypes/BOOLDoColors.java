/*
 * Decodes the do-red, do-green and do-blue byte of a colour request. The bit accessors test bits 0
 * to 2, asFlags gathers them into a PrimaryColor set, and toString prints both the byte and that
 * set.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawBOOLDoColors;
import com.meldavex.rx.xserver.dix.colormap.PrimaryColor;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BOOLDoColors extends BaseDataForRequest {

  private final byte doBits;


  public BOOLDoColors(Request r, @NotNull RawBOOLDoColors rdc) {
    super(r);
    doBits = rdc.doBits;
  }

  /**
   * Helper constructor to package a raw doBits value directly, without a RawBOOLDoColors wrapper.
   */
  public BOOLDoColors(Request r, byte rawDoBits) {
    super(r);
    doBits = rawDoBits;
  }

  public void validate () throws ErrorException {
    // no errors in individual parts
  }



  public boolean doesRed() {
    // Only bits 0, 1 and 2 are read; the accessors ignore any higher bits in the byte.
    return (doBits & (1<<0)) !=0;
  }
  public boolean doesGreen() {
    return (doBits & (1<<1)) !=0;
  }
  public boolean doesBlue() {
    return (doBits & (1<<2)) !=0;
  }

  public Set<PrimaryColor> asFlags() {
    // For doBits 5 (binary 101) the set is Red and Blue; for 0 it is empty.
    Set<PrimaryColor> result = EnumSet.noneOf(PrimaryColor.class);
    if (doesRed()) {
      result.add(PrimaryColor.Red);
    }
    if (doesGreen()) {
      result.add(PrimaryColor.Green);
    }
    if (doesBlue()) {
      result.add(PrimaryColor.Blue);
    }
    return result;
  }

  @Override
  public String toString() {
    // The byte is combined with Mask.BYTE_MASK before printing, followed by the decoded flag set.
    return "doRGB=" + (Mask.BYTE_MASK&doBits) + " (" + asFlags().toString() +')';
  }
}
