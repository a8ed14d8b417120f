/*
 * Wraps a request's WINDOW field. The raw id is kept as the inherited 29-bit value and as a
 * WindowID built from that value. validate range-checks the value, then resolves the id through
 * the request.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class WINDOW extends Base29BitData {

  private final WindowID xid;

  public WINDOW(Request request, RawWINDOW rawWindow) {
    super(request, rawWindow.xid);
    // value is the Base29BitData field, read here only after the super call has run.
    this.xid = new WindowID(value);
  }

  @NotNull
  public WindowID getWindowID() {
    return xid;
  }

  @NotNull
  public Window validate() throws ErrorException {
    // The 29-bit range check comes before the lookup, so out-of-range IDs never reach
    // verifyWindow.
    validate29BitValue();
    return request.verifyWindow(xid);
  }
}
