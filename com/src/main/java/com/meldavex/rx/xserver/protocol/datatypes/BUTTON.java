/*
 * Holds a button code from a request and validates it through GrabButtonCode's range check,
 * turning a rejection into a BadValue protocol error.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawBUTTON;
import com.meldavex.rx.xserver.dix.grab.keybutton.GrabButtonCode;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class BUTTON extends BaseDataForRequest {

  private final int value;

  public BUTTON(Request r, @NotNull RawBUTTON rb) {
    super(r);
    value = rb.value;
  }

  public int validate() throws ErrorException {
    try {
      GrabButtonCode.rangeCheck(value);
    } catch (IllegalArgumentException e) {
      // The IllegalArgumentException from rangeCheck becomes BadValue with the code attached. A
      // code that passes is returned unchanged.
      throw new ErrorException("Not a valid Button code", ErrorCode.BadValue, value);
    }
    return value;
  }

}
