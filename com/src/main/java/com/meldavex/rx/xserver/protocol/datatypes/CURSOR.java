/*
 * Resolves a cursor id from a request to the client's CursorResource. A field marked optional may
 * hold zero, which validate returns as null without any checks.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.CursorID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CURSOR extends Base29BitData {

  private final @NotNull CursorID xid;
  private final boolean optionValued;

  public CURSOR(Request r, @NotNull RawCURSOR rr) {
    // Defaults to NOTOPTIONAL, so in this form a zero is checked and looked up like any other id.
    this (r, rr, Optional.NOTOPTIONAL);
  }

  public CURSOR(Request r, @NotNull RawCURSOR rr, Optional optional) {
    super(r, rr.xid);
    // Only ISOPTIONAL together with the value 0 skips validation. ISOPTIONAL with the value 5 is
    // still checked.
    optionValued = (optional==Optional.ISOPTIONAL && value == 0);
    xid = new CursorID(rr.xid);
  }

  public @NotNull CursorID getCursorID() {
    return xid;
  }

  public @Nullable CursorResource validate() throws ErrorException {
    CursorResource result = null;
    if (!optionValued) {
      // A top-bit violation reports BadValue; only a failed lookup under the cursor type reports
      // BadCursor.
      validate29BitValue();
      ResourceTypeManager rtm = request.getClient().getXserver().getGlobals().getResourceTypeManager();
      CursorResource pCurs = ((CursorResource) request.getClient().lookupIDByType(xid, rtm.rtCursor));
      if (pCurs == null) {
        throw new ErrorException("Cursor is not defined", ErrorCode.BadCursor, xid.value());
      }
      result = pCurs;
    }
    return result;
  }
}
