/*
 * Interprets a window field that may hold either a constant of the given enum class or a real
 * window id. validate tries the enum mapping on the raw xid first and returns that constant when
 * one matches. Only otherwise does it apply the 29-bit check and ask the request to verify the
 * window. validateGetWindow narrows that result, giving null for an enum match.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.Enumerations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WINDOWEnum<E extends Enum<E>> extends Base29BitData {

  protected final @NotNull RawWINDOW raw;
  protected final Class<E> enumClass;

  public WINDOWEnum(Request request, @NotNull RawWINDOW rr, Class<E> enumClass) {
    super(request, rr.xid);
    this.raw = rr;
    this.enumClass = enumClass;
  }

  @NotNull
  public WindowID getWindowID() {
    return new WindowID(raw.xid);
  }

  @NotNull
  public Object validate() throws ErrorException {
    Object rslt = getEnumValue();
    // Because enum values are tested first, they skip both the 29-bit check and the window lookup.
    if (rslt == null) {
      validate29BitValue();
      rslt = request.verifyWindow(getWindowID());
    }
    return rslt;
  }

  @Nullable
  public E getEnumValue() {
    return Enumerations.verifyEnum(enumClass, raw.xid);
  }

  @Nullable
  public Window validateGetWindow() throws ErrorException {
    Object rslt = validate();
    // Any non-Window result here is an enum constant, so it maps to null.
    if (rslt instanceof Window) {
      return (Window) rslt;
    } else {
      return null;
    }
  }
}
